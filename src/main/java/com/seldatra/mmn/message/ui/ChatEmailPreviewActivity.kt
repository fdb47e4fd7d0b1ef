/*
 * Shows an email preview by passing a message id and a ChatEmailData through intent extras into
 * ChatEmailPreviewFragment. start writes the same two keys that onCreate reads.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity
import java.io.Serializable

class ChatEmailPreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity was started without this extra; start always supplies it.
        val messageId = intent.getStringExtra("chat_message_id")!!
        val data = intent.getSerializableExtra("chat_email_data") as ChatEmailData
        supportFragmentManager.beginTransaction().replace(R.id.content, ChatEmailPreviewFragment.newInstance(messageId, data)).commit()
    }

    companion object {

        fun start(context: Context, messageId: String, data: ChatEmailData) {
            val intent = Intent(context, ChatEmailPreviewActivity::class.java)
            intent.putExtra("chat_message_id", messageId)
            // The cast selects the Serializable putExtra overload, so ChatEmailData must implement
            // Serializable or this throws ClassCastException.
            intent.putExtra("chat_email_data", data as Serializable)
            context.startActivity(intent)
        }
    }
}
