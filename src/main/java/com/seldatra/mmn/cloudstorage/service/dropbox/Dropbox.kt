/*
 * Holds the request and reply shapes exchanged with the Dropbox API. Jackson writes the argument
 * classes to JSON bodies or headers and fills the response classes, ignoring unknown fields. Each
 * Entry turns itself into the app's Metadata, so listings and search results end up in one type.
 */
package com.seldatra.mmn.cloudstorage.service.dropbox

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.seldatra.mmn.cloudstorage.service.FolderMetaData
import com.seldatra.mmn.cloudstorage.service.Metadata
import java.util.Date

/**
 * Dropbox HTTP API v2 arguments and results used by [DropboxRestService].
 */
object Dropbox {
    class PathArg(val path: String)

    class SearchArg(val query: String)

    /**
     * With mode add and autorename, uploading a name that already exists stores a renamed copy
     * instead of replacing the file.
     */
    class UploadArg(val path: String, val mode: String = "add", val autorename: Boolean = true)

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Entry {
        @JsonProperty(".tag")
        var tag: String? = null
        var id: String? = null
        var name: String = ""
        var path_lower: String = ""
        var size: Long = 0
        var server_modified: Date? = null

        fun toMetaData(): Metadata {
            // Only the folder tag makes a folder; anything else, including a missing tag, becomes
            // a file with its size. The lower-cased path is what later list and download requests
            // send back.
            return if (tag == "folder") FolderMetaData(path_lower, name, server_modified)
            else Metadata(path_lower, name, size, server_modified)
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ListFolderResponse {
        var entries: List<Entry> = emptyList()
        var cursor: String? = null
        var has_more: Boolean = false
    }

    /** search_v2 wraps each entry: {".tag": "metadata", "metadata": entry} */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class MatchMetadata {
        @JsonProperty(".tag")
        var tag: String? = null
        var metadata: Entry? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SearchMatch {
        var metadata: MatchMetadata? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class SearchResponse {
        var matches: List<SearchMatch> = emptyList()
        var has_more: Boolean = false
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Account {
        var account_id: String? = null
        var email: String? = null
    }
}
