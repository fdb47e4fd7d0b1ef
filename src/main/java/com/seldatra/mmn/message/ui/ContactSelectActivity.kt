/*
 * Carries three address lists from start() through the intent into a new ContactSelectFragment
 * shown in R.id.content. The fragment produces the result, which goes to the calling fragment
 * under its request code.
 */
package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/**
 * Picks the people of a chat; returns their addresses under ContactSelectFragment.EXTRA_SELECTED_EMAILS.
 * presetEmails are the candidates offered, selectedEmails start checked, disabledEmails cannot be changed.
 */
class ContactSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any missing list becomes an empty one, so the fragment always gets three lists.
        val fragment = ContactSelectFragment.newInstance(
                intent.getStringArrayListExtra(ContactSelectFragment.EXTRA_PRESET_EMAILS) ?: arrayListOf(),
                intent.getStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS) ?: arrayListOf(),
                intent.getStringArrayListExtra(ContactSelectFragment.EXTRA_DISABLED_EMAILS) ?: arrayListOf())
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    companion object {
        /**
         * Lets Java callers call ContactSelectActivity.start without going through Companion.
         */
        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int, presetEmails: ArrayList<String>,
                  selectedEmails: ArrayList<String>, disabledEmails: ArrayList<String>) {
            val intent = Intent(fragment.context, ContactSelectActivity::class.java)
            intent.putStringArrayListExtra(ContactSelectFragment.EXTRA_PRESET_EMAILS, presetEmails)
            intent.putStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS, selectedEmails)
            intent.putStringArrayListExtra(ContactSelectFragment.EXTRA_DISABLED_EMAILS, disabledEmails)
            // The result returns to this fragment's onActivityResult.
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
