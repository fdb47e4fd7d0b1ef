/*
 * Looks up images in the device's external media store by id and wraps each row's id and file path
 * in an ImageItem, newest first by date added rather than in input order.
 */
@file:JvmName("ImageAttachmentsKt")
package me.belrora.yoc.message.attachment

import android.content.Context
import android.provider.MediaStore
import me.belrora.yoc.support.view.attachment.imagepick.ImageItem

fun AttachmentService.convertImageIdToAttachment(context: Context, imageIds: List<Long>): List<ImageItem> {
    val cursor = MediaStore.Images.Media.query(context.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA),
            "${MediaStore.Images.ImageColumns._ID} in (${imageIds.map { "?" }.joinToString(", ")})",
            imageIds.map { it.toString() }.toTypedArray(),
            "${MediaStore.Images.Media.DATE_ADDED} desc")

    val result = arrayListOf<ImageItem>()
    // A null cursor yields an empty list.
    cursor?.apply {
        while (moveToNext()) {
            val id = getLong(0)
            val path = getString(1)
            result.add(ImageItem(context, id, path))
        }
    }
    cursor?.close()
    return result
}
