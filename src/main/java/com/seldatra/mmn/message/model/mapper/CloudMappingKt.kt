/*
 * Helpers that prepare Documents for cloud storage: a fetch task from url and file path, a
 * provider code, a content kind from the mime type, and marking a document as a cloud item.
 * Provider names and icons come from CloudStorageType resources through the given Context. The Int
 * overload of toCloudItem resolves the type and hands over to the enum one.
 */
@file:JvmName("CloudMappingKt")
package com.seldatra.mmn.message.model.mapper

import android.content.Context
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.message.model.UrlFetchTask
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.support.db.models.Document

fun Document.toUrlFetchTask(): UrlFetchTask? {
    val blobUrl = url
    val recordFilePath = filePath
    // Null when either the url or the file path is missing.
    return if (blobUrl == null || recordFilePath == null) null else UrlFetchTask(blobUrl, recordFilePath)
}

fun Document.getSpCode(): Int? {
    // Non-cloud documents give null; a cloud type without a code throws.
    return if (!isCloudItem) null else CloudTypeSpCodeMapping(cloudType)
}

/**
 * Each provider gets its own hex digit place: Dropbox 0x01, Google Drive 0x10, Box 0x100; any
 * other type throws NotImplementedError.
 */
fun CloudTypeSpCodeMapping(cloudType: Int): Int {
    return when (cloudType) {
        CloudStorageType.Dropbox.value -> 0x01
        CloudStorageType.GoogleDrive.value -> 0x10
        CloudStorageType.Box.value -> 0x100
        else -> throw NotImplementedError("do not impl yet")
    }
}

fun Document.getCTypeFromMimeType(): Int {
    return when {
        // A stored cType wins; otherwise audio/ gives 3, and video/ and unknown types give 2.
        cType != null -> cType
        DocumentIntents.isImageMimeType(mimeType) -> 1
        mimeType?.lowercase()?.startsWith("audio/") == true -> 3
        mimeType?.lowercase()?.startsWith("video/") == true -> 2
        mimeType?.lowercase() == "application/email" -> 4
        else -> 2
    }
}

fun Document.toCloudItem(cloud: CloudStorageType, context: Context, isAuth: Boolean, source: Source? = null): Document {
    // Changes this document in place and returns it.
    return apply {
        cloudType = cloud.value
        cloudDesc = source?.auth?.name ?: context.getString(cloud.descRes)
        cloudLogoRes = cloud.iconRes
        cloudDescRes = cloud.descRes
        cloudName = context.getString(cloud.nameRes)
        isCloudItem = true
        this.isAuth = isAuth
        // Replaced by the source id, so it becomes null without a source.
        extra = source?.id
    }
}

fun Document.toCloudItem(int: Int, context: Context, isAuth: Boolean, source: Source? = null): Document {
    // An int that fromValue does not map makes !! throw.
    val cloud = CloudStorageType.fromValue(int)!!
    return this.toCloudItem(cloud, context, isAuth, source)
}
