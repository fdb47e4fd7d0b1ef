package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/** Picks a document to send; returns its id in the "selectedFileIds" extra. */
class ChatFileSelectActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.beginTransaction().replace(R.id.content, ChatFileSelectFragment.Companion.newInstance()).commit()
    }

    companion object {
        fun start(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, ChatFileSelectActivity::class.java), requestCode)
        }
    }
}
