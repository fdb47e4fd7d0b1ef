/*
 * Reads the image url from the intent and shows ChatImagePreviewFragment with it. The screen opens
 * through start() and returns no result.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.seldatra.mmn.R
import me.belrora.yoc.app.ui.Activity

/** Shows a chat image full screen; url is its web address or a local path. */
class ChatImagePreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra is required; without it, the !! throws here.
        val url = intent.getStringExtra(ChatImagePreviewFragment.EXTRA_IMAGE_URL)!!
        supportFragmentManager.beginTransaction().replace(R.id.content, ChatImagePreviewFragment.newInstance(url)).commit()
    }

    companion object {
        fun start(context: Context, url: String) {
            // Works from any Context and uses no request code, so no result comes back.
            context.startActivity(Intent(context, ChatImagePreviewActivity::class.java)
                    .putExtra(ChatImagePreviewFragment.EXTRA_IMAGE_URL, url))
        }
    }
}
