package me.belrora.yoc.document.ui

/**
 * A previewable image by id and path; equal when both match.
 */
data class DocumentItem(override val imageId: Long?, override val imagePath: String?) : Image
