package me.belrora.yoc.document.ui

import java.io.Serializable

/**
 * One page of the image preview: the record id (a document or attachment row) and the local path,
 * or the URL of an avatar.
 */
interface Image : Serializable {
    val imageId: Long?
    val imagePath: String?
}
