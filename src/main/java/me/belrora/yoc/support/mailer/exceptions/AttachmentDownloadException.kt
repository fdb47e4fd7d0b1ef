/*
 * IOException whose message names the attachment that was not written.
 */
package me.belrora.yoc.support.mailer.exceptions

import java.io.IOException

class AttachmentDownloadException(name: String) : IOException("attachment not written: $name")
