/*
 * Full-screen host for a PromotionFragment, which is built from a promotion id, a variant id and a
 * settings JSON string. The activity takes the three values from the launch intent on first
 * creation and from the saved state when it is recreated. It writes them back in
 * onSaveInstanceState so they are kept across recreation. The Back key is passed to the fragment.
 */
package me.belrora.yoc.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import me.belrora.yoc.R
import kotlin.properties.Delegates

class PromotionActivity : Activity() {
    companion object {
        /**
         * These keys name both the intent extras and the saved-state entries.
         */
        val EXTRA_PROMOTION_ID = "EXTRA_PROMOTION_ID"
        val EXTRA_VARIANT_ID = "EXTRA_VARIANT_ID"
        val EXTRA_SETTINGS_JSON_STRING = "EXTRA_SETTINGS_JSON_STRING"

        /**
         * The activity expects all three extras, because onCreate asserts each one is non-null.
         */
        fun start(context: Context, promotionId: String, variantId: String, settingsJsonString: String) {
            context.startActivity(Intent(context, PromotionActivity::class.java)
                    .putExtra(EXTRA_PROMOTION_ID, promotionId)
                    .putExtra(EXTRA_VARIANT_ID, variantId)
                    .putExtra(EXTRA_SETTINGS_JSON_STRING, settingsJsonString))
        }
    }
    /**
     * Reading any of these three before onCreate assigns them throws IllegalStateException.
     */
    private var promotionId: String by Delegates.notNull()
    private var variantId: String by Delegates.notNull()
    private var settingsJsonString: String by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means a fresh launch. A non-null bundle means recreation, where the values
        // come from onSaveInstanceState. A missing value in either source throws at the !!.
        if (savedInstanceState == null) {
            promotionId = getIntent().getStringExtra(EXTRA_PROMOTION_ID)!!
            variantId = getIntent().getStringExtra(EXTRA_VARIANT_ID)!!
            settingsJsonString = getIntent().getStringExtra(EXTRA_SETTINGS_JSON_STRING)!!
        } else {
            promotionId = savedInstanceState.getString(EXTRA_PROMOTION_ID)!!
            variantId = savedInstanceState.getString(EXTRA_VARIANT_ID)!!
            settingsJsonString = savedInstanceState.getString(EXTRA_SETTINGS_JSON_STRING)!!
        }
        // This must run before the fragment transaction below.
        hideTitleBar()

        // On each creation, including after recreation, a new fragment built from the current
        // values replaces whatever is in R.id.content.
        supportFragmentManager.beginTransaction().replace(R.id.content, PromotionFragment.Companion.newInstance(promotionId, variantId, settingsJsonString)).commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These writes mirror the keys read in the else branch of onCreate.
        outState.putString(EXTRA_PROMOTION_ID, promotionId)
        outState.putString(EXTRA_VARIANT_ID, variantId)
        outState.putString(EXTRA_SETTINGS_JSON_STRING, settingsJsonString)
        super.onSaveInstanceState(outState)
    }

    override public fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only Back goes to the page; other keys (volume ...) keep their usual meaning.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        val fragment = supportFragmentManager.findFragmentById(R.id.content)
        // This requires that R.id.content holds a PromotionFragment, otherwise the cast throws.
        // For Back, the fragment's result alone decides whether the key event counts as handled.
        return (fragment as PromotionFragment).onKeyDown(keyCode, event)
    }
}
