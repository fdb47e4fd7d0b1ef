package me.belrora.yoc.support.util

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns

/**
 * A file picked or shared into the app: its display name, MIME type and, once on disk, its path.
 */
data class FileInformation(val fileName: String, val type: String?, val path: String?)

fun Uri.toFileDescriptor(context: Context): ParcelFileDescriptor =
        context.contentResolver.openFileDescriptor(this, "r")
                ?: throw java.io.FileNotFoundException(toString())

/**
 * The provider's display name (else the last path segment) and MIME type; the path only for a
 * file uri.
 */
fun Uri.toFileInformation(context: Context): FileInformation {
    var name: String? = null
    context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst()) {
            name = it.getString(0)
        }
    }
    return FileInformation(name ?: lastPathSegment ?: "", context.contentResolver.getType(this),
            if (UriSchemeKt.isFile(this)) path else null)
}
