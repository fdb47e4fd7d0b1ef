package me.belrora.yoc.document.store

import android.content.Intent
import android.net.Uri
import android.support.v4.content.FileProvider
import com.seldatra.mmn.common.config.AppConfig
import me.belrora.yoc.R
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.support.util.MimeMapTable
import java.io.File
import java.util.Locale

/**
 * MIME types, type icons and the intents that hand a local file to another app. Java callers reach
 * it as INSTANCE, instance, Types (by file path) or Companion.
 */
object DocumentIntents {

    @JvmField
    val instance = this

    /** File types as getFileType returns them; 1 is an image. */
    const val FILE_TYPE_IMAGE = 1
    const val FILE_TYPE_OTHER = 2

    /** The lower-case extension without its dot, or null when the name has none. */
    fun getExtension(path: String?): String? {
        val name = path?.substringAfterLast('/') ?: return null
        val dot = name.lastIndexOf('.')
        return if (dot < 0 || dot == name.length - 1) null else name.substring(dot + 1).lowercase(Locale.ROOT)
    }

    /** The MIME type for the file name's extension, or null when it is unknown. */
    fun getMimeType(path: String?): String? {
        val extension = getExtension(path) ?: return null
        return (MimeMapTable.getMimeTypes()[".$extension"] as? String)?.takeIf { it.isNotEmpty() }
    }

    fun getMimeType(file: File): String? = getMimeType(file.name)

    fun mimeTypeFromName(name: String?): String? = getMimeType(name)

    fun isImageMimeType(mimeType: String?): Boolean =
            mimeType?.lowercase(Locale.ROOT)?.startsWith("image/") == true

    fun isImage(mimeType: String?): Boolean = isImageMimeType(mimeType)

    fun getFileType(extension: String?): Int =
            if (isImageMimeType(getMimeType("file.$extension"))) FILE_TYPE_IMAGE else FILE_TYPE_OTHER

    fun iconResId(mimeType: String?): Int {
        val type = mimeType?.lowercase(Locale.ROOT) ?: ""
        return when {
            type.startsWith("image/") -> R.drawable.ic_document_image
            type.startsWith("audio/") -> R.drawable.ic_document_audio
            type.startsWith("video/") -> R.drawable.ic_document_video
            type.startsWith("text/") || type == "application/pdf" || type == "application/msword"
                    || type == "application/rtf" || type.contains("powerpoint") -> R.drawable.ic_document_text
            else -> R.drawable.ic_document_other
        }
    }

    /** A content Uri through the app's FileProvider; a file outside its folders gets a file Uri. */
    private fun uriOf(path: String): Uri {
        val file = File(path)
        return try {
            FileProvider.getUriForFile(Application.getInstance(), AppConfig.getFileProviderAuthority(), file)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(file)
        }
    }

    fun createOpenIntent(path: String, mimeType: String?): Intent? =
            Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uriOf(path), mimeType ?: getMimeType(path) ?: "*/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    fun createShareIntent(path: String, mimeType: String?): Intent? =
            Intent(Intent.ACTION_SEND)
                    .setType(mimeType ?: getMimeType(path) ?: "*/*")
                    .putExtra(Intent.EXTRA_STREAM, uriOf(path))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

    fun getOpenIntent(path: String, mimeType: String?): Intent = createOpenIntent(path, mimeType)!!

    fun shareDocument(path: String, mimeType: String?): Intent = createShareIntent(path, mimeType)!!

    fun createImageIntent(path: String, mimeType: String): Intent = shareDocument(path, mimeType)

    /** The same helpers keyed by a file path. */
    object Types {
        @JvmStatic
        fun isImage(path: String?): Boolean = isImageMimeType(DocumentIntents.getMimeType(path))

        @JvmStatic
        fun getIconResource(path: String?): Int = iconResId(DocumentIntents.getMimeType(path))

        @JvmStatic
        fun getMimeType(path: String?): String? = DocumentIntents.getMimeType(path)
    }

    /** Static forms for Java callers that use Companion. */
    object Companion {
        @JvmStatic
        fun getMimeType(name: String?): String? = DocumentIntents.getMimeType(name)

        @JvmStatic
        fun getOpenIntent(path: String, mimeType: String?): Intent = DocumentIntents.getOpenIntent(path, mimeType)
    }
}
