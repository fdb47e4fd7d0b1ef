/*
 * Passes the conversation url into GroupChatSettingsFragment, which sets the result and finishes
 * this activity.
 */
package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/** Settings of a group chat; leaving the chat returns RESULT_OK. */
class GroupChatSettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required; without it, the !! throws here.
        val url = intent.getStringExtra(EXTRA_CONVERSATION_URL)!!
        supportFragmentManager.beginTransaction().replace(R.id.content, GroupChatSettingsFragment.newInstance(url)).commit()
    }

    companion object {
        /**
         * The same key names the fragment's argument.
         */
        const val EXTRA_CONVERSATION_URL = "conversationUrl"

        fun start(fragment: Fragment, url: String, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, GroupChatSettingsActivity::class.java)
                    .putExtra(EXTRA_CONVERSATION_URL, url), requestCode)
        }
    }
}
