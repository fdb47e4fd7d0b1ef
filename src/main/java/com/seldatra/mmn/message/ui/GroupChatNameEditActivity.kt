/*
 * Builds GroupChatNameEditFragment from the chat url and current name in the intent and shows it
 * once. The result returns under the caller's request code.
 */
package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/** Renames a group chat; returns the new name under GroupChatNameEditFragment.EXTRA_CHAT_NAME. */
class GroupChatNameEditActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The url extra is required, and the !! throws without it; a missing name becomes "".
        val fragment = GroupChatNameEditFragment.Companion.newInstance(
                intent.getStringExtra(GroupChatNameEditFragment.EXTRA_CHAT_URL)!!,
                intent.getStringExtra(GroupChatNameEditFragment.EXTRA_CHAT_NAME) ?: "")
        // On recreation the restored fragment stays, and the instance built above is not used.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
        }
    }

    companion object {
        fun start(fragment: Fragment, url: String, name: String?, requestCode: Int) {
            // A null name is stored as a null extra, which the fragment side reads back as "".
            fragment.startActivityForResult(Intent(fragment.context, GroupChatNameEditActivity::class.java)
                    .putExtra(GroupChatNameEditFragment.EXTRA_CHAT_URL, url)
                    .putExtra(GroupChatNameEditFragment.EXTRA_CHAT_NAME, name), requestCode)
        }
    }
}
