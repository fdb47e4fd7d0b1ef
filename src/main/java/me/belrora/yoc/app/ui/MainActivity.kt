package me.belrora.yoc.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import de.greenrobot.event.EventBus
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.ui.LaunchScreenActivity
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.notification.NotificationIntentService
import me.belrora.yoc.message.ui.ConversationListFragment
import me.belrora.yoc.support.util.rx.RxExtensionsKt

/**
 * The main screen: hosts MainFragment (inbox, contacts, documents and settings tabs). Every login
 * and every start with an account ends here; a tapped notification opens it on the inbox tab.
 */
class MainActivity : Activity() {

    private val mainFragment: MainFragment?
        get() = supportFragmentManager.findFragmentById(R.id.content) as? MainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content, MainFragment.newInstance()).commitNow()
        }
        EventBus.getDefault().register(this)

        // The backend tells whether the account's sources changed; MainFragment shows what follows.
        bindSubscribe(RxExtensionsKt.applyToIOScheduler(AccountService.getInstance().checkAccountStateO()))
        bindSubscribe(RxExtensionsKt.applyToMainThread(RxExtensionsKt.applyToIOScheduler(
                AccountService.getInstance().checkPromotionStateO(PROMOTION_ID)))) { state ->
            if (state != null && state.isEnabled) {
                PromotionActivity.start(this, PROMOTION_ID, state.variantId, state.settingsJsonString)
            }
        }
    }

    /** MainFragment has its view by now (it is made in onStart): a tapped notification selects the inbox. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        selectInboxIfNotified(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectInboxIfNotified(intent)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun selectInboxIfNotified(intent: Intent) {
        if (intent.getBooleanExtra(NotificationIntentService.EMAIL_MESSAGE_ARRIVED, false)
                || intent.getBooleanExtra(NotificationIntentService.CHAT_MESSAGE_ARRIVED, false)) {
            mainFragment?.selectFirstTab()
        }
    }

    /** A push for new mail arrived while the app runs: the inbox loads it. */
    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: Events.NotificationMessageArrivedEvent) {
        refresh()
    }

    /** Loads the inbox anew from the mail servers. */
    fun refresh() {
        mainFragment?.childFragmentManager?.fragments?.flatMap { it.childFragmentManager.fragments.orEmpty() }
                ?.filterIsInstance<ConversationListFragment>()?.forEach { it.refresh(false) }
    }

    /** Builds the four tabs anew. */
    fun reload() {
        supportFragmentManager.beginTransaction().replace(R.id.content, MainFragment.newInstance()).commit()
    }

    /** A tab's action mode covers the screen: the tab bar goes until it ends. */
    fun enterSelectionMode() {
        mainFragment?.tabBar?.visibility = View.GONE
    }

    fun exitSelectionMode() {
        mainFragment?.tabBar?.visibility = View.VISIBLE
    }

    fun onSelectionModeStarted() = enterSelectionMode()

    fun onSelectionModeFinished() = exitSelectionMode()

    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_AVATAR_URL = "avatar_url"

        /** The promotion the app ships (assets/promotions/<id>/index.html). */
        const val PROMOTION_ID = "promotion1"

        /** After a login (the launch screen starts it for an account already logged in). */
        @JvmStatic
        fun start(context: Context, name: String?, avatarUrl: String?) {
            if (context !is LaunchScreenActivity) {
                Application.getInstance().onAccountLogin()
            }
            context.startActivity(Intent(context, MainActivity::class.java)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_AVATAR_URL, avatarUrl))
        }
    }
}
