package me.belrora.yoc.message.ui

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.util.TypedValue
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.belrora.yoc.R
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.account.ui.LoginActivity
import me.belrora.yoc.app.model.Application
import me.belrora.yoc.app.model.ModuleManagers
import me.belrora.yoc.app.model.update.VersionService
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.BottomSectionView
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.LongClickListView
import me.belrora.yoc.app.ui.MainActivity
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.message.attachment.ConversationProvider
import me.belrora.yoc.message.attachment.DraftConversation
import me.belrora.yoc.message.attachment.SingleMessageConversation
import me.belrora.yoc.message.attachment.MessageProvider
import me.belrora.yoc.message.ui.view.DropdownTitleView
import me.belrora.yoc.message.ui.view.LoadMoreView
import me.belrora.yoc.message.ui.viewmodel.ConversationListViewModel
import me.belrora.yoc.message.ui.viewmodel.SourceListViewModel
import me.belrora.yoc.support.analytics.AnalyticsEvents
import me.belrora.yoc.support.analytics.PageTracker
import me.belrora.yoc.support.db.models.Conversation
import me.belrora.yoc.support.download.DownloadManagerChecker
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.util.ExceptionUtils
import me.belrora.yoc.support.util.NetworkException
import me.belrora.yoc.support.util.NetworkUtils
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.util.rx.ObserveNextOf
import me.belrora.yoc.support.util.rx.RxObserveKt.observeNextOf
import me.belrora.yoc.support.view.ViewBinder
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import kotlin.properties.Delegates

class ConversationListFragment : Fragment(), ActionMode.Callback, Application.AppForegroundStateChangeListener {
    private var actionMode: ActionMode? = null
    private var shouldShowRefreshing: Boolean = false
    private var selectedCountView: TextView? = null
    private var errorMessageSubscription: Subscription? = null

    private val titleView: DropdownTitleView by lazy {
        val view = View.inflate(context, R.layout.title_source_list, null) as DropdownTitleView
        view
    }

    private val listView: LongClickListView by ViewBinder.bind(this, R.id.listView)
    private val emptyView: View by ViewBinder.bind(this, R.id.inbox_empty_view)
    private val swipeRefreshLayout: SwipeRefreshLayout by ViewBinder.bind(this, R.id.swipe)
    private val selectedSection: BottomSectionView by ViewBinder.bind(this, R.id.selectedSection)
    private var preTitle: String? = null

    override fun getToolBarMenuAdapter(): Activity.MenuAdapter? {
        return sourceListViewModel
    }

    private val loadMoreView: LoadMoreView by lazy {
        LayoutInflater.from(context).inflate(R.layout.item_load_more, listView, false) as LoadMoreView
    }

    private val sourceListViewModel: SourceListViewModel by lazy {
        SourceListViewModel(context)
    }
    private val appVersionService: VersionService by lazy {
        VersionService.factory.getInstance(Application.getInstance())
    }

    private val binder: Binder by lazy {
        Binder.create()
    }
    private var firstLoaded = true
    private var currentViewModel: ConversationListViewModel by Delegates.notNull()

    private val observeSelectedConversation: ObserveNextOf<Conversation> = observeNextOf {
        val folder = it.lastMessage?.folder
        val draftsFolders: Array<String> = context.resources.getStringArray(R.array.draftsFolder)
        var isDrafts = false
        for (i in draftsFolders) {
            if (i == folder) {
                isDrafts = true
            }
        }

        when {
            isDrafts -> {
                ModuleManagers.getMessageManager().attachmentWriter.newBuilder(context)
                        .setRecipients(it.lastMessage.toContacts)
                        .setSignature(it.lastMessage.messageId)
                        .setSubject(it.lastMessage.subject)
                        .setBody(it.lastMessage.readPlainBody())
                        .send(0)
            }
            it is DraftConversation -> {
                ModuleManagers.getMessageManager().attachmentWriter.newBuilder(context)
                        .setRecipients(it.lastMessage.toContacts)
                        .setSignature(it.lastMessage.messageId)
                        .setSubject(it.topic)
                        .setBody(it.lastMessage.readPlainBody())
                        .send(0)
            }
            it.lastMessage == null -> UiUtils.toast(context, context.getString(R.string.conversationItemError))
            it is SingleMessageConversation -> MessageListActivity.startForMessage(context, it.lastMessage)
            else -> MessageListActivity.startForConversation(context, it)
        }
    }

    private val observeOnAddSource: ObserveNextOf<Boolean> = observeNextOf {
        context.startActivity(Intent(context, LoginActivity::class.java).putExtra("login_type", 2))
    }

    private val hideToolbarMenu: ObserveNextOf<Boolean> = observeNextOf {
        (activity as? Activity)?.hideMenu()
    }

    private val observeTitle: ObserveNextOf<Pair<String, Int>> = observeNextOf {
        titleView.title.text = it.first
        titleView.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(it.second))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Application.getInstance().addListener(this)
        appVersionService.init(Application.getInstance())
        appVersionService.userChecked = true

        val context: Context = context
        val conversationProvider: ConversationProvider = ModuleManagers.getMessageManager().syncService
        val messageProvider: MessageProvider = ModuleManagers.getMessageManager().messageService
        val contactProvider: ContactProvider = ModuleManagers.getContactManager().contactProvider
        val account: Account = AccountService.getInstance().account

        currentViewModel = ConversationListViewModel(context,
                R.layout.item_conversation, conversationProvider,
                messageProvider, contactProvider, account)

        swipeRefreshLayout.setColorSchemeResources(R.color.bg_blue, R.color.bg_blue_dark)
        listView.addFooterView(loadMoreView, null, false)

        selectedSection.setLeftText(R.string.delete, R.color.red)
        selectedSection.setRightText(R.string.mark_seen, R.color.secondary_text_dark)

        bindViewModel()

        titleView.setOnClickListener { (activity as? Activity)?.toggleMenu() }
        if (firstLoaded) {
            firstLoaded = false
            refresh(false)
        }
    }


    private fun bindViewModel() {
        swipeRefreshLayout.setOnRefreshListener(currentViewModel.refreshSubject())
        loadMoreView.setOnClickListener(currentViewModel.loadMoreClicks())

        bindSubscribe(currentViewModel.`isLoadingMore$`) {
            loadMoreView.setLoading(it)
            // Disable SwipeRefreshLayout when loading more
            swipeRefreshLayout.isEnabled = !it
        }

        bindSubscribe(currentViewModel.`isRefreshing$`) {
            swipeRefreshLayout.isRefreshing = it && shouldShowRefreshing
        }

        bindSubscribe(currentViewModel.`isLoadMoreCompleted$`) {
            loadMoreView.setShow(!it)
        }

        bindSubscribe(Observable.combineLatest(currentViewModel.hasItem(),
                currentViewModel.`isLoadingMore$`.startWith(false)) { hasItem, isLoadingMore ->
                    if (!hasItem && !isLoadingMore) View.VISIBLE else View.GONE
                }) { visibility ->
            emptyView.visibility = visibility
            loadMoreView.setShow(visibility == View.GONE)
        }

        bindSubscribe(currentViewModel.hasItem()) {
            shouldShowRefreshing = it
        }

        bindSubscribe(currentViewModel.selectionModeChanges()) {
            if (it) {
                selectedSection.visibility = View.VISIBLE
                actionMode = activity.startActionMode(this@ConversationListFragment)
            } else {
                selectedSection.visibility = View.GONE
                actionMode?.finish()
            }
        }
        bindSubscribe(currentViewModel.selectedConversations()
                .filter { it != null }, observeSelectedConversation)

        bindSubscribe(currentViewModel.conversationsChanged()) {
            selectedCountView?.text = getString(R.string.message_select_count, it.size)
        }

        val source = AccountService.getInstance().account.`sourceList$`.observeOn(AndroidSchedulers.mainThread())

        bindSubscribe(source, sourceListViewModel.observeAccount)
        bindSubscribe(sourceListViewModel.onAddSource, observeOnAddSource)
        bindSubscribe(sourceListViewModel.onSelected, hideToolbarMenu)
        bindSubscribe(sourceListViewModel.title, observeTitle)
        bindSubscribe(sourceListViewModel.selectedSource) {
            if (it.first != "")
                AnalyticsEvents.selectSingleSource.track()

            if (it.second == 3)
                AnalyticsEvents.selectSourceTrashTag.track()

            if (it.second == 2)
                AnalyticsEvents.selectSourceSentTag.track()

            listView.setSelection(0)
            currentViewModel.setCurrentItem(it.first, it.second)
        }

        val act = this.activity
        if (act is Activity) {
            bindSubscribe(act.observeMenuVisibility()) {
                titleView.setOpen(it)
            }
        }

        bindSubscribe(selectedSection.`leftViewClick$`) { _ ->
            currentViewModel.deleteSelected()
            actionMode?.finish()
        }
        bindSubscribe(selectedSection.`rightViewClick$`) { _ ->
            currentViewModel.markSelectedSeen()
            actionMode?.finish()
        }

        bindSubscribe(currentViewModel.messageChanges().observeOn(AndroidSchedulers.mainThread())) {
            titleView.arrow.visibility = View.VISIBLE
        }

        currentViewModel.attachListView(listView, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_conversation, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.write -> {
                ModuleManagers.getMessageManager().attachmentWriter.newBuilder(context).send(0)
                return true
            }
            R.id.search -> {
                AnalyticsEvents.searchMessages.track()
                val i = Intent(activity, MessageSearchActivity::class.java)
                startActivity(i)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_conversation_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // the source and folder switcher is handed to the host's toolbar on resume
        setTitleOnResume(true)
    }

    override fun onResume() {
        super.onResume()
        errorMessageSubscription = currentViewModel.errors()
                .subscribe { ExceptionUtils.onException(NetworkException()) }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancelAll()

        currentViewModel.refreshNew()
    }

    override fun onPause() {
        super.onPause()
        errorMessageSubscription?.unsubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            PageTracker.TabMessages.onPageEnd()
        } else {
            PageTracker.TabMessages.onPageStart()
        }
    }


    override fun onDestroyView() {
        swipeRefreshLayout.isRefreshing = false
        swipeRefreshLayout.setOnRefreshListener(null)
        loadMoreView.setOnClickListener(null)
        currentViewModel.detachListView(listView)
        binder.clear()
        super.onDestroyView()
    }


    override fun onDestroy() {

        appVersionService.deinit()
        Application.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun getCustomTitleView(): View {
        setTitleBarVisible(true)
        return titleView
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val customView = activity.layoutInflater.inflate(R.layout.layout_action_mode_tool_bar, null)
        mode.customView = customView
        customView.findViewById<View>(R.id.cancel_selected)!!.setOnClickListener {
            actionMode?.finish()
        }

        customView.findViewById<View>(R.id.select_all)!!.setOnClickListener { currentViewModel.selectAllItems() }

        selectedCountView = customView.findViewById<View>(R.id.selected_count) as TextView
        selectedCountView?.text = getString(R.string.message_select_count, 1)

        val activity = activity
        if (activity is MainActivity) {
            activity.onSelectionModeStarted()
        }
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        selectedCountView = null
        currentViewModel.setSelectionMode(false)
        val activity = activity
        if (activity is MainActivity) {
            activity.onSelectionModeFinished()
        }
    }

    fun refresh(showProgress: Boolean) {
        currentViewModel.refresh(showProgress)
    }

    override fun appBecomeForeground() {
        refresh(false)
        binder.clear()
        binder.add(appVersionService.check(true).subscribe(ObserveNextOf<AccountService.NewVersionData?> { newVersionData ->
            if (newVersionData != null && !StringUtils.isBlank(newVersionData.md5)) {
                if (NetworkUtils.isWifi()) {
                    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    requestPermissions(ConversationListFragment.REQUEST_CODE_FOR_GET_DOWNLOAD_NEW_FILE, permissions) { granted ->
                        if (granted) {
                            val downloadManagerChecker = DownloadManagerChecker(context)
                            if (downloadManagerChecker.ensureEnabled()) {
                                if (!appVersionService.isDownloaded(newVersionData)) {
                                    appVersionService.download(newVersionData)
                                }
                            }
                        }
                    }

                } else {
                    // check(true) has already left out a version the user ignored
                    showInstallDialog(newVersionData)
                }
            }
        }))
        binder.add(appVersionService.autoDownloadedO.subscribe(ObserveNextOf<AccountService.NewVersionData?> { newVersionData -> if (newVersionData != null && appVersionService.isDownloaded(newVersionData)) showInstallDialog(newVersionData) }))
    }

    var installDialog: AlertDialog? = null

    private fun showInstallDialog(data: AccountService.NewVersionData) {
        if (installDialog == null) {
            installDialog = AlertDialog.Builder(context)
                    .setMessage(R.string.App_Upgrade_InstallDialog_Message)
                    .setPositiveButton(R.string.App_Upgrade_InstallDialog_OkButtonText, { dialog, _ ->
                        dialog.dismiss()
                        installDialog = null
                        appVersionService.ignore(data)
                    }).create()
            installDialog!!.setCancelable(false)
            installDialog!!.setOnKeyListener { dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    installDialog = null
                }
                false
            }
            installDialog!!.show()
        }

    }

    override fun appBecomeBackground() {
        binder.clear()
    }

    companion object {
        private const val REQUEST_CODE_FOR_GET_DOWNLOAD_NEW_FILE = 103

        fun newInstance(): ConversationListFragment {
            val fragment = ConversationListFragment()
            return fragment
        }


    }

}
