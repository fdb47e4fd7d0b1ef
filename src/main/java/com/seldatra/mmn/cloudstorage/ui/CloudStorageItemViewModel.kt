package com.seldatra.mmn.cloudstorage.ui

/**
 * What one row of a cloud storage listing shows.
 */
interface CloudStorageItemViewModel {
    val title: CharSequence
    val subtitle: CharSequence
    val date: CharSequence
    val isFolder: Boolean
    val iconRes: Int
}
