package com.seldatra.mmn.cloudstorage.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import me.belrora.yoc.document.store.DocumentIntents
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
            OpenAction.Email -> send(context, "me.belrora.yoc.message.write.NewEmailMessageActivity", path, mimeType)
            OpenAction.Chat -> send(context, "me.belrora.yoc.account.ui.SendActionActivity", path, mimeType)
        }
        context.startActivity(intent)
    }

    /** The file as a share to one of the app's own screens: the mail composer or the chat picker. */
    private fun send(context: Context, activity: String, path: String, mimeType: String): Intent {
        return Intent(Intent.ACTION_SEND).setClassName(context, activity).setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path)))
    }
}
