package me.belrora.yoc.document.data

import android.support.annotation.DrawableRes
import me.belrora.yoc.document.store.DocumentIntents

/**
 * Type checks and type icons for document rows, by MIME type or by file path.
 */
object FileTypes {

    fun isImage(mimeType: String?): Boolean = DocumentIntents.isImageMimeType(mimeType)

    @DrawableRes
    fun getIconRes(mimeType: String?): Int = DocumentIntents.iconResId(mimeType)

    fun isImageFile(path: String?): Boolean = DocumentIntents.Types.isImage(path)
}
