/*
 * Handles taps on notification actions: it records which message the user acted on and what action
 * they chose, then dismisses the notification. Each matching intent appends an entry to a batch
 * kept in shared storage under MESSAGE_TO_HANDLE, rewrites the whole batch, and asks the sync
 * service to process it when the message is already known locally. Entries for messages not yet
 * present stay in storage until something else handles the batch.
 */
package me.belrora.yoc.app.model.notification

import android.app.IntentService
import android.app.NotificationManager
import android.content.Intent
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.model.Services
import me.belrora.yoc.support.util.StringUtils

class NotificationHandlerService(name: String = "NotificationHandlerService") : IntentService(name) {

    companion object {
        const val ACTION_HANDLE_NOTIFICATION = "yoc.action.HANDLE_NOTIFICATION"
        const val SOURCE_ID = "source_id"
        const val MESSAGE_UID = "message_uid"
        const val HANDLER_TYPE = "handler_type"
        const val NOTIFICATION_ID = "notification_id"

        /**
         * Values sent in HANDLER_TYPE; if the extra is missing, the value read is 0.
         */
        const val TYPE_DELETE = 1
        const val TYPE_MARK_SEEN = 2
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return
        // An intent with any other action returns here, so its notification is not cancelled.
        if (intent!!.action != ACTION_HANDLE_NOTIFICATION) return
        val sourceId = intent.getStringExtra(SOURCE_ID)
        val messageUid = intent.getStringExtra(MESSAGE_UID)
        val handlerType = intent.getIntExtra(HANDLER_TYPE, 0)
        // Without the extra this is 0, so cancel(0) below would target notification id 0.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, 0)
        // If either id is blank, nothing is stored and the method only cancels the notification.
        if (StringUtils.isNotBlank(sourceId) && StringUtils.isNotBlank(messageUid)) {
            // Append the requested action to the stored batch of pending message actions
            var notificationBatch = Services.getInstance().getStorage().getObject(NotificationBatch::class.java, NotificationKeys.MESSAGE_TO_HANDLE)
            // The first action ever recorded finds no stored batch, so a new one is started here.
            if (notificationBatch == null) {
                notificationBatch = NotificationBatch()
            }
            if (notificationBatch.entries == null) {
                notificationBatch.entries = mutableListOf()
            }
            val entry = NotificationBatch.NotificationEntry()
            entry.key = sourceId
            entry.value = messageUid
            // The handler type goes into the entry's count field.
            entry.count = handlerType
            // Nothing is deduplicated, so tapping twice for the same message adds two entries.
            notificationBatch.entries!!.add(entry)
            Services.getInstance().getStorage().putObject(NotificationKeys.MESSAGE_TO_HANDLE, notificationBatch)
            // A message found here is processed at once; otherwise its entry waits in the batch.
            if (ModuleRegistry.getMessageModule().getMessageService().findBySourceIdAndUid(sourceId, messageUid) != null) {
                ModuleRegistry.getMessageModule().getSyncService().handleNotificationMessage()
            }
        }
        // This runs whether or not an entry was recorded.
        val notificationManager = getApplicationContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }
}
