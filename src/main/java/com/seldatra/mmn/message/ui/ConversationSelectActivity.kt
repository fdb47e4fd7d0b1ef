/*
 * Shows ConversationSelectFragment in R.id.content. It can be started for a result from either a
 * support fragment or an activity.
 */
package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/** Picks a chat (or makes one) and returns its url in the "channel_url" extra. */
class ConversationSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(R.id.content, ConversationSelectFragment.newInstance()).commit()
    }

    companion object {
        /**
         * The result goes to this fragment's onActivityResult.
         */
        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, ConversationSelectActivity::class.java), requestCode)
        }

        /**
         * The result goes to the activity's onActivityResult.
         */
        fun start(activity: android.app.Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ConversationSelectActivity::class.java), requestCode)
        }
    }
}
