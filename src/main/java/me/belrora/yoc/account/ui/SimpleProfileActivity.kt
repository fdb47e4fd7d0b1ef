package me.belrora.yoc.account.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import me.belrora.yoc.R
import me.belrora.yoc.app.ui.Activity

/**
 * Profile step after the first login: hosts SimpleProfileFragment. The photo pickers and the crop
 * screen are started on this activity, so their results are handed on to the fragment.
 */
class SimpleProfileActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = intent.getStringExtra(EXTRA_EMAIL) ?: ""
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, SimpleProfileFragment.newInstance(email))
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.content)?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val EXTRA_EMAIL = "email"

        @JvmStatic
        fun start(context: Context, email: String?) {
            context.startActivity(Intent(context, SimpleProfileActivity::class.java).putExtra(EXTRA_EMAIL, email))
        }
    }
}
