package me.belrora.yoc.message.model

/**
 * The message module's attachment store under the name the document screens use.
 */
typealias AttachmentProvider = me.belrora.yoc.message.attachment.AttachmentService
