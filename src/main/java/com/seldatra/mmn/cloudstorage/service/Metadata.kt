package com.seldatra.mmn.cloudstorage.service

import java.util.Date

/**
 * One entry of a cloud storage listing. [path] is what the client takes back to list, download or
 * open the entry: a folder path for Dropbox, the file id for Google Drive.
 */
open class Metadata(val path: String, val name: String, val size: Long = 0, val modified: Date? = null,
                    val mimeType: String? = null)

/** A folder entry: opening it lists its content. */
class FolderMetaData(path: String, name: String, modified: Date? = null) : Metadata(path, name, 0, modified)
