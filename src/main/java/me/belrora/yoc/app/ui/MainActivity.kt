package me.belrora.yoc.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import me.belrora.yoc.R

/**
 * The main screen, where a start with an account and every login end. Its tabs (MainFragment)
 * come with the main screen's own part of the app; until then this screen says who is logged in
 * and that the main screen is not there yet.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_NAME) ?: ""
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.setPadding(48, 48, 48, 48)
        text.text = getString(R.string.main_screen_pending, name)
        (findViewById(R.id.content) as android.view.ViewGroup).addView(text)
    }

    // The tabs that these refresh, reload and put in selection mode come with MainFragment; until
    // then this screen has none, so there is nothing for them to do.

    fun refresh() {
    }

    fun reload() {
    }

    fun enterSelectionMode() {
    }

    fun exitSelectionMode() {
    }

    fun onSelectionModeStarted() {
    }

    fun onSelectionModeFinished() {
    }

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_AVATAR_URL = "avatar_url"

        @JvmStatic
        fun start(context: Context, name: String?, avatarUrl: String?) {
            context.startActivity(Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_AVATAR_URL, avatarUrl))
        }
    }
}
