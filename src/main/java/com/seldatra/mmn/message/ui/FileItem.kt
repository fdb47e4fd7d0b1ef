package com.seldatra.mmn.message.ui

import me.belrora.yoc.support.db.models.Document

/** A row of the chat file picker: a local or cloud document, or a folder. */
class FileItem(val document: Document? = null, val folder: Folder? = null) {
    class Folder(val name: String, val desc: String)
}
