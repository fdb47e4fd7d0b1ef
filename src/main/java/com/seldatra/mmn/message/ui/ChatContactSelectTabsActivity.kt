/*
 * Hosts ChatContactSelectTabsFragment, handing it the selected and disabled email lists that start
 * puts into the intent. It is opened for a result from a fragment, so the result goes back to that
 * fragment's onActivityResult under the given request code. Back presses go to the hosted fragment
 * rather than through the default handling.
 */
package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity
import android.support.v4.app.Fragment

class ChatContactSelectTabsActivity : Activity() {

    companion object LAUNCHER {
        const val EXTRA_SELECTED_EMAILS = "selectedEmails"
        const val EXTRA_DISABLED_EMAILS = "disabledEmails"

        /**
         * The intent is built from the fragment's context, and startActivityForResult is called on
         * the fragment rather than its activity.
         */
        fun start(fragment: Fragment, selectedEmails: ArrayList<String>, disabledEmails: ArrayList<String>, requestCode: Int) {
            val intent = Intent(fragment.context, ChatContactSelectTabsActivity::class.java)
            intent.putStringArrayListExtra(EXTRA_SELECTED_EMAILS, selectedEmails)
            intent.putStringArrayListExtra(EXTRA_DISABLED_EMAILS, disabledEmails)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringArrayListExtra returns null when the extra is absent; both lists go to
        // newInstance unchanged.
        val selectedEmails = intent.getStringArrayListExtra(EXTRA_SELECTED_EMAILS)
        val disabledEmails = intent.getStringArrayListExtra(EXTRA_DISABLED_EMAILS)
        val fragment = ChatContactSelectTabsFragment.newInstance(selectedEmails, disabledEmails)
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    override fun onBackPressed() {
        // The cast assumes R.id.content holds ChatContactSelectTabsFragment. Because super is not
        // called, the activity does not finish here on its own; closing is left to
        // handleBackPressed.
        val fragment = supportFragmentManager.findFragmentById(R.id.content) as ChatContactSelectTabsFragment
        fragment.handleBackPressed()
    }

}
