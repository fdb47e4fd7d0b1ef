package com.seldatra.mmn.cloudstorage.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import me.belrora.yoc.account.ui.SendActionActivity
import me.belrora.yoc.document.store.DocumentIntents
import me.belrora.yoc.message.write.NewEmailMessageActivity
import java.io.File

/**
 * What can be done with a cloud file once it is downloaded: open it with the app chosen in the
 * open sheet, share it, attach it to a new mail, or send it to a chat.
 */
object CloudStorageFileActions {
    enum class OpenAction { App, Share, Email, Chat }

    fun perform(context: Context, action: OpenAction, path: String, name: String, app: ResolveInfo?) {
        val mimeType = DocumentIntents.getMimeType(name) ?: "application/octet-stream"
        val intent = when (action) {
            OpenAction.App -> DocumentIntents.getOpenIntent(path, mimeType)
                    .setClassName(app!!.activityInfo.packageName, app.activityInfo.name)
            OpenAction.Share -> Intent.createChooser(DocumentIntents.shareDocument(path, mimeType), name)
            OpenAction.Email -> send(context, NewEmailMessageActivity::class.java, path, mimeType)
            OpenAction.Chat -> send(context, SendActionActivity::class.java, path, mimeType)
        }
        context.startActivity(intent)
    }

    /** The file as a share to one of the app's own screens. */
    private fun send(context: Context, target: Class<*>, path: String, mimeType: String): Intent {
        return Intent(Intent.ACTION_SEND).setClass(context, target).setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
    }
}
