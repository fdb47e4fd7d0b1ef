/*
 * Lists the cloud storages a source can be, each with the number stored in the source's dataType
 * and the name, text and icon resources the screens show; the companion turns a stored number back
 * into its entry.
 */
package com.seldatra.mmn.cloudstorage.service

import com.seldatra.mmn.R

/**
 * The cloud storages a storage source (type 3) can be; [value] is the source's dataType.
 */
enum class CloudStorageType(val value: Int, val displayName: String, val nameRes: Int, val descRes: Int,
                            val iconRes: Int, val iconGrayRes: Int) {
    Dropbox(301, "Dropbox", R.string.cloud_dropbox_name, R.string.cloud_dropbox_desc,
            R.drawable.ic_cloud_dropbox, R.drawable.ic_cloud_dropbox_gray),
    GoogleDrive(302, "Google Drive", R.string.cloud_google_drive_name, R.string.cloud_google_drive_desc,
            R.drawable.ic_cloud_google_drive, R.drawable.ic_cloud_google_drive_gray),
    Box(303, "Box", R.string.cloud_box_name, R.string.cloud_box_desc,
            R.drawable.ic_cloud_box, R.drawable.ic_cloud_box_gray);

    companion object {
        /**
         * Scans the three entries in order: 302 gives GoogleDrive, and any unlisted number, such
         * as 300, gives null.
         */
        fun fromValue(value: Int): CloudStorageType? = values().firstOrNull { it.value == value }

        fun fromDataType(dataType: Int): CloudStorageType? = fromValue(dataType)
    }
}
