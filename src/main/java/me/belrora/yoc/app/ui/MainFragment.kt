package me.belrora.yoc.app.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.greenrobot.event.EventBus
import me.belrora.yoc.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.model.Source
import me.belrora.yoc.account.ui.EmailServerSettingsActivity
import me.belrora.yoc.account.ui.LoginActivity
import me.belrora.yoc.account.ui.SettingsFragment
import me.belrora.yoc.app.model.AppLifecycleHandlers
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.Services
import me.belrora.yoc.app.model.update.VersionService
import me.belrora.yoc.app.ui.view.TabBar
import me.belrora.yoc.app.ui.view.TabItem
import me.belrora.yoc.app.ui.viewmodel.TabBarViewModel
import me.belrora.yoc.contact.ui.ContactListFragment
import me.belrora.yoc.document.ui.DocumentListFragment
import me.belrora.yoc.support.logging.AttachmentLookup
import me.belrora.yoc.support.db.DatabaseManager
import me.belrora.yoc.support.db.migrations.MigrationsListener
import me.belrora.yoc.support.analytics.PageTracker
import me.belrora.yoc.support.util.ExceptionUtils
import me.belrora.yoc.support.util.MessageSourceException
import me.belrora.yoc.support.util.rx.EmptySubscriber
import me.belrora.yoc.support.util.rx.RxExtensionsKt
import me.belrora.yoc.support.view.ViewBinder
import me.belrora.yoc.support.view.dialog.ConfirmDialogs
import com.seldatra.mmn.cloudstorage.service.CloudStorageType
import com.seldatra.mmn.cloudstorage.ui.CloudStorageAuthDialog
import com.seldatra.mmn.message.ui.InboxFragment
import rate.dialog.lib.RateDialog
import rx.Subscription

class MainFragment : BaseFragment() {

    val tabBar: TabBar by ViewBinder.bindView(this, R.id.main_tab_bar)

    private val keyPrefIgnoreSourceInvalidSet = "pref_ignore_source_invalid_set"
    private val accountService: AccountService by lazy { AccountService.getInstance() }
    private var unauthorizedSubscription: Subscription? = null
    private var sourceInvalidSubscription: Subscription? = null
    private var sourceChanged: String = ""

    companion object {
        fun newInstance() = MainFragment()
    }

    private val tabBarViewModel: TabBarViewModel by lazy {
        TabBarViewModel(0)
    }

    private val fragments by lazy {
        listOf(
                InboxFragment.newInstance(),
                ContactListFragment.newInstance(),
                DocumentListFragment.newInstance(true, false, true, true, null, null, null),
                SettingsFragment()
        )
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        EventBus.getDefault().registerSticky(this)

        setupTabItems()

        initFragmentsAndShowDefault()

        bindSubscribe(this.tabBarViewModel.observeSelection()) { position ->
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            changeFragmentAndCommit(fragmentTransaction, position)
        }

        bindSubscribe(VersionService.getInstance(Application.getInstance()).hasNewVersion) { hasNewVersion ->
            (((tabBar.findViewById<ViewGroup>(R.id.tab_bar_root_view)!!).getChildAt(3)) as TabItem).warnImageView.visibility = if (hasNewVersion) View.VISIBLE else View.GONE
        }

        showRateDialog()
    }

    private fun showRateDialog() {
        // asks the user to rate the app once the configured conditions are met
        RateDialog.with(context)
                .setLaunchTimes(3)
                .setInstallDays(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .monitor()

        RateDialog.showIfMeetsConditions(activity)
    }

    fun onEventMainThread(event: Events.MessageSourceEndpointChangedEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val dlg = ConfirmDialogs.showConfirm(context, "",getString(R.string.Account_SyncedInfo_Message, if (event.emails != null)event.emails.joinToString(separator = ", ") else "") , getString(R.string.Account_SyncedInfo_Ok), getString( R.string.Account_SyncedInfo_Cancel))
        bindSubscribe(dlg) {
           if(it){
               autoLogin()
           }
        }
    }



    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
    private fun initFragmentsAndShowDefault() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragments.forEachIndexed { index, fragment ->
            fragmentTransaction.add(R.id.main_body, fragment)
        }

        changeFragmentAndCommit(fragmentTransaction, 0)

        PageTracker.TabMessages.onPageStart()
    }

    private fun changeFragmentAndCommit(transaction: FragmentTransaction, position: Int) {
        fragments.forEachIndexed { index, fragment ->
            if (index == position) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
        }
        transaction.commit()
    }

    private fun setupTabItems() {
        tabBarViewModel.addTab(R.string.tab_name_inbox, R.drawable.toolbar_chat)
        tabBarViewModel.addTab(R.string.tab_name_contacts, R.drawable.toolbar_contact)
        tabBarViewModel.addTab(R.string.title_documents, R.drawable.toolbar_files)
        tabBarViewModel.addTab(R.string.tab_name_settings, R.drawable.toolbar_me)
        tabBar.setTabs(tabBarViewModel.getIcons(), tabBarViewModel.getNames())
        tabBar.setItemClickListener(tabBarViewModel.createItemClickListener())
        tabBar.setSelectedItem(tabBarViewModel.getSelection())
    }

    fun selectFirstTab() {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        changeFragmentAndCommit(fragmentTransaction, 0)

        tabBarViewModel.select(0)
        tabBar.setSelectedItem(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: Events.MessageSourceAddedEvent) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        changeFragmentAndCommit(fragmentTransaction, 0)

        tabBarViewModel.select(0)
        tabBar.setSelectedItem(0)
    }

    fun onEventMainThread(event: Events.MessageUnreadEvent) {
        val item = tabBar.findViewById<ViewGroup>(R.id.tab_bar_root_view)!!.getChildAt(0) as TabItem
        if (event.unread > 0) {
            item.unreadView.visibility = View.VISIBLE
            item.unreadView.text = if (event.unread >= 99) "99+" else event.unread.toString()
        } else {
            item.unreadView.visibility = View.GONE
        }
    }

    private fun autoLogin() {
        val account = accountService.account
        val source = account.getSourceById(account.loginSrcId)
        val auth = source.auth
        bindSubscribe(RxExtensionsKt.applyToMainThread(accountService.`login$`(
                auth.name,
                auth.password,
                null,
                null,
                null)
                .doOnSubscribe { UiUtils.setLoadingVisible(activity, true) }
                .doOnTerminate { UiUtils.setLoadingVisible(activity, false) })) { accountData ->
            if (accountData != null) {
                DatabaseManager.INSTANCE.setup(accountData, object : MigrationsListener {
                    override fun onStart() {}
                    override fun onProgress(progress: Float) {}
                    override fun onComplete() {
                        activity.runOnUiThread {
                            Application.getInstance().onAccountLogin()
                            val intent = Intent(context, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }
                    }
                })
            }
        }
    }


    fun onEventMainThread(event: Events.ServerSdkUnauthorizedEvent) {
        when (event.code) {
            401 -> {
                accountService.onAccountLogout(context)
                Services.serverSdk().session().setAuth(null)
                val i = Intent(context, LoginActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
            }
            418 -> {
                if (unauthorizedSubscription != null && !unauthorizedSubscription!!.isUnsubscribed) {
                    return
                }
                unauthorizedSubscription = ConfirmDialogs.showConfirm(context,"", getString( R.string.dialog_login_msg), getString( R.string.dialog_login_restore), getString(R.string.dialog_login_ignore)).subscribe {
                            if (it) autoLogin()
                        }
            }
            419 -> {
                val atokenO = accountService.atokenO
                bindSubscribe(atokenO, EmptySubscriber())
            }

        }

    }

    fun onEventMainThread(event: Events.MessageSourceValidStateChangedEvent) {
        val settingsTabItem = tabBar.findViewById<ViewGroup>(R.id.tab_bar_root_view)!!.getChildAt(3) as TabItem?
        if (settingsTabItem != null) {
            settingsTabItem.warnImageView.visibility = if (event.isValid) View.GONE else View.VISIBLE
        }

        if (isResumed && !event.isValid) {
            if (!(sourceInvalidSubscription != null && !sourceInvalidSubscription!!.isUnsubscribed)) {
                val source = event.source
                when (source.type) {
                    1 -> showEmailSourceInvalidDialog(source)
                    3 -> showStorageSourceInvalidDialog(source)
                }
            }
        }
    }

    private fun showEmailSourceInvalidDialog(source: Source) {
        val name = source.auth.name
        val ignoreSet = Services.local().preferences().getStringSet2(keyPrefIgnoreSourceInvalidSet)
        if (!ignoreSet.contains(name) && sourceChanged != name) {

            sourceInvalidSubscription =
                    ConfirmDialogs.showConfirm(context,
                            "Email",
                            getString(R.string.message_source_state_invalid, name),
                            getString(R.string.message_source_state_update),
                            getString(R.string.message_source_state_ignore))
                            .subscribe {
                                sourceInvalidSubscription?.unsubscribe()
                                sourceInvalidSubscription = null
                                if (it) {
                                    EmailServerSettingsActivity.start(
                                            context,
                                            1,
                                            source.auth.name,
                                            source.auth.password,
                                            source.endpoint)
                                } else {
                                    ignoreSet.add(name)
                                    Services.local().preferences().putStringSet2(keyPrefIgnoreSourceInvalidSet, ignoreSet)
                                }
                            }

        } else if (sourceChanged == name) {
            sourceChanged = ""
        }
    }

    private fun showStorageSourceInvalidDialog(source: Source) {
        val name = source.auth.name
        val type = CloudStorageType.fromDataType(source.dataType)
        val storageName = type?.displayName ?: ""

        val ignoreSet = Services.local().preferences().getStringSet2(keyPrefIgnoreSourceInvalidSet)
        if (!ignoreSet.contains(name) && sourceChanged != name) {

            sourceInvalidSubscription =
                    ConfirmDialogs.showConfirm(context,
                            storageName,
                            getString(R.string.storage_source_state_invalid, name),
                            getString(R.string.storage_source_state_update),
                            getString(R.string.storage_source_state_ignore))
                            .subscribe {
                                sourceInvalidSubscription?.unsubscribe()
                                sourceInvalidSubscription = null
                                if (it) {
                                    type?.let { CloudStorageAuthDialog.Companion.newInstance(it, source.id).show(childFragmentManager, "auth dialog") }
                                } else {
                                    ignoreSet.add(name)
                                    Services.local().preferences().putStringSet2(keyPrefIgnoreSourceInvalidSet, ignoreSet)
                                }
                            }

        } else if (sourceChanged == name) {
            sourceChanged = ""
        }
    }

    fun onEventMainThread(event: Events.MessageSourceChangedEvent) {
        val name = event.messageSource.auth.name
        sourceChanged = name
        sourceInvalidSubscription?.unsubscribe()
        sourceInvalidSubscription = null
    }

    fun onEventMainThread(@Suppress("UNUSED_PARAMETER") event: Events.OnFeedbackEvent) {
        bindSubscribe(AttachmentLookup.sendFeedback(), EmptySubscriber())
    }

    fun onEventMainThread(event: Events.MessageSourceUnauthorizedEvent) {
        ExceptionUtils.onException(MessageSourceException(event.email))
    }

    override fun onDestroy() {
        super.onDestroy()
        sourceInvalidSubscription?.unsubscribe()
        unauthorizedSubscription?.unsubscribe()
    }
}
