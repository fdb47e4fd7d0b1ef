/*
 * Declares the Google Drive reply shapes that Jackson fills, ignoring unknown fields. A File
 * becomes the app's Metadata with its id as the path, so later list or download calls address
 * files by id instead of by folder path.
 */
package com.seldatra.mmn.cloudstorage.service.googledrive

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.seldatra.mmn.cloudstorage.service.FolderMetaData
import com.seldatra.mmn.cloudstorage.service.Metadata
import java.util.Date

/**
 * Google Drive REST v3 responses read by [GoogleDriveRestService].
 */
object GoogleDrive {
    const val FOLDER_MIME_TYPE = "application/vnd.google-apps.folder"

    @JsonIgnoreProperties(ignoreUnknown = true)
    class File {
        var id: String = ""
        var name: String = ""
        var mimeType: String? = null
        var size: Long = 0
        var modifiedTime: Date? = null

        fun toMetaData(): Metadata {
            // Folders are recognised only by the Drive folder mime type and keep neither size nor
            // mime type; every other item is a file carrying both.
            return if (mimeType == FOLDER_MIME_TYPE) FolderMetaData(id, name, modifiedTime)
            else Metadata(id, name, size, modifiedTime, mimeType)
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class FileListResponse {
        var files: List<File> = emptyList()
        var kind: String? = null
        var nextPageToken: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class TokenResponse {
        var email: String? = null
        var scope: String? = null
        var expires_in: Long = 0
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class UploadResponse {
        var id: String = ""
        var name: String = ""
        var mimeType: String? = null
    }
}
