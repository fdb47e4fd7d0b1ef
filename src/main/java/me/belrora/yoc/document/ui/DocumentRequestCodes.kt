package me.belrora.yoc.document.ui

/**
 * Request codes the document and image screens start other screens with.
 */
object DocumentRequestCodes {
    /** Picking the chat a document or image is sent to. */
    const val SELECT_CONVERSATION = 7002
}
