/*
 * Turns one Metadata into the texts and icon a listing row shows, computed once when the row is
 * made. Folders are detected by their class and show no size.
 */
package com.seldatra.mmn.cloudstorage.ui

import com.seldatra.mmn.R
import com.seldatra.mmn.cloudstorage.service.FolderMetaData
import com.seldatra.mmn.cloudstorage.service.Metadata
import me.belrora.yoc.support.util.StringUtils
import java.text.SimpleDateFormat

/**
 * A row for one cloud storage entry: its name, size (files only) and modification date.
 */
class CloudStorageListItem(val metadata: Metadata) : CloudStorageItemViewModel {
    override val title: CharSequence = metadata.name
    override val isFolder: Boolean = metadata is FolderMetaData
    override val subtitle: CharSequence = if (isFolder) "" else StringUtils.formatFileSize(metadata.size)
    /**
     * Uses the pattern yyyy-MM-dd HH:mm in the device's default time zone; an entry without a date
     * gets an empty text.
     */
    override val date: CharSequence = metadata.modified?.let { SimpleDateFormat("yyyy-MM-dd HH:mm").format(it) } ?: ""
    override val iconRes: Int = if (isFolder) R.drawable.ic_cloud_folder else R.drawable.ic_cloud_file
}
