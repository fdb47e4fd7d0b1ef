/*
 * Hosts ConversationFragment for one conversation, built from the url, the connect flag, optional
 * prefilled input and an optional mail message id that start places in the intent. The activity
 * keeps a reference to the fragment and shows it every touch event before normal dispatch. It also
 * routes volume key presses to the fragment, which decides whether they are consumed.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

class ConversationActivity : Activity() {

    /**
     * Null until onCreate assigns it, which is why touch dispatch uses a safe call.
     */
    var fragment: ConversationFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Required: the !! throws if the url extra is missing.
        val conversationUrl = intent.getStringExtra("conversation_url")!!
        val needConnect = intent.getBooleanExtra("conversation_need_connect", false)
        val extraInput = intent.getStringExtra("extra_input")
        val mailMessageId = intent.getStringExtra("mail_message_id")

        fragment = ConversationFragment.newInstance(
                conversationUrl, needConnect, extraInput, mailMessageId)
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Falls back to the decor view when nothing has focus. The fragment's result is ignored,
        // so the event still goes through super.
        fragment?.dispatchTouchEvent(ev, currentFocus ?: window.decorView)
        return super.dispatchTouchEvent(ev)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // The cast assumes R.id.content holds ConversationFragment.
                val fragment = supportFragmentManager.findFragmentById(R.id.content) as ConversationFragment
                // Returning true consumes the key, so the system's default volume change does not
                // happen.
                return fragment.onKeyDown(keyCode)
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    companion object LAUNCHER {

        /**
         * input is put even when null, while emailMessageId is put only when non-null. In both
         * cases onCreate reads back null when no value was given.
         */
        fun start(context: Context, url: String, needConnect: Boolean, input: String? = null, emailMessageId: String? = null) {
            val intent = Intent(context, ConversationActivity::class.java)
            intent.putExtra("conversation_url", url)
            intent.putExtra("conversation_need_connect", needConnect)
            intent.putExtra("extra_input", input)
            if (emailMessageId != null) {
                intent.putExtra("mail_message_id", emailMessageId)
            }
            context.startActivity(intent)
        }
    }
}
