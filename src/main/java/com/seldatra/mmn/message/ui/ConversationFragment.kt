/*
 * Runs one chat conversation screen: it builds the message list, the input panel (text, emoji
 * grid, microphone, attach grid) and the title view, and gives the list, refresh and edit views to
 * a ChatConversationViewModel, which does the fetching and sending. The conversation and the view
 * model are built lazily from the arguments that newInstance writes. The conversation is tied to a
 * resettable manager that is reset on each resume and on member-change events. Pickers, the
 * camera, settings screens and forward targets are opened with request codes, and onActivityResult
 * sends each OK result back to the view model or a message service. EventBus registration in
 * onActivityCreated is undone in onDestroy, and the view model is disconnected in onDestroyView.
 */
package com.seldatra.mmn.message.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.AudioManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import com.seldatra.mmn.R
import com.seldatra.mmn.common.config.AppConfig
import com.seldatra.mmn.message.model.ChatConversationService
import com.seldatra.mmn.message.model.ChatService
import com.seldatra.mmn.message.model.Emojis
import com.seldatra.mmn.message.model.RecordService
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.displayNameInChat
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.otherMembers
import com.seldatra.mmn.message.model.mapper.getCTypeFromMimeType
import com.seldatra.mmn.message.ui.view.ChatKeyboardView
import com.seldatra.mmn.cache.ResettableLazyKt.createResettableLazy as resettableLazy
import com.seldatra.mmn.cache.ResettableLazyKt.createResettableManager as resettableManager
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import de.greenrobot.event.EventBus
import me.belrora.yoc.app.model.AppModel
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.model.Navigator
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.document.store.DocumentProvider
import me.belrora.yoc.message.attachment.MessageProvider
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.db.models.ChatMessage
import me.belrora.yoc.support.db.models.Document
import me.belrora.yoc.support.util.AppUtils
import me.belrora.yoc.support.util.FileUtils
import me.belrora.yoc.support.util.rx.observe
import me.belrora.yoc.support.view.bindView
import me.belrora.yoc.support.view.dialog.bottom.ContactSelectDialog
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * dispatchTouchEvent and onKeyDown are plain public methods, not overrides, so they take effect
 * only when the host calls them.
 */
class ConversationFragment : Fragment() {

    private val listView: RecyclerView by bindView(R.id.messageList)

    private val messageEdit: EditText by bindView(R.id.messageEdit)

    private val bottomList: RecyclerView by bindView(R.id.addFilePanel)

    private val keyboardPanel: ChatKeyboardView by bindView(R.id.keyboardPanel)

    private val refreshView: SwipeRefreshLayout by bindView(R.id.refreshView)

    /**
     * Holds the pending scroll timer; scrollToBottom replaces it and onDestroy cancels it.
     */
    private var delaySubscription: Subscription? = null

    /**
     * Asks for storage permission under code 1 and, only if it is granted, opens a chooser for any
     * image type; the result arrives under REQUEST_CODE_FOR_PICK_IMAGE (4).
     */
    private fun pickImage() {
        requestPermission(1, "android.permission.WRITE_EXTERNAL_STORAGE") {
            if (it) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_FOR_PICK_IMAGE)
            }
        }
    }

    /**
     * The camera writes into a FileProvider URI for a temp file whose name is stored in
     * photosName, so the result branch can reopen that same file.
     */
    private fun takePhotos() {
        requestPermission(2, "android.permission.WRITE_EXTERNAL_STORAGE") {
            if (it) {
                if (!FileUtils.hasSdcard()) {
                    UiUtils.toast(context, R.string.no_more_space_for_photo)
                } else {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
                            AppConfig.getFileProviderAuthority(), FileUtils.getTempPhotoFile(getPhotosFileName())))
                    startActivityForResult(intent, REQUEST_CODE_FOR_TAKE_PHOTOS)
                }
            }
        }
    }

    /**
     * Has a side effect: it overwrites photosName, so only the most recent capture can be
     * processed. For example, a clock value of 12345 gives "12345.jpg".
     */
    private fun getPhotosFileName(): String {
        photosName = System.currentTimeMillis().toString() + ".jpg"

        return photosName!!
    }

    /**
     * Resolved on first use, which needs the fragment to be attached to a context.
     */
    private val audioManager: AudioManager by lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    private fun showKeyboard() {
        getInputMethodManager().showSoftInput(messageEdit, 0)
    }

    private fun hideKeyboard() {
        // view!! means this only works while the fragment's view exists.
        getInputMethodManager().hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    private fun getInputMethodManager(): InputMethodManager {
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Keyboard height is the root height minus the bottom of the visible frame minus the
     * navigation bar. For example, 2000 - 1200 - 100 = 700. The value is saved under
     * KEYBOARD_HEIGHT whatever it is.
     */
    private fun getKeyboardHeight(): Int {
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        val result = activity.window.decorView.rootView.height - rect.bottom - getVirtualKeyHeight()
        AppModel.getInstance().preferences.putInt2(KEYBOARD_HEIGHT, result)
        return result
    }

    private fun resizeBottomPanelView() {
        val savedHeight = AppModel.getInstance().preferences.getInt2(KEYBOARD_HEIGHT)
        // A saved value of 0 counts as unknown and triggers a fresh measurement.
        val keyboardHeight = if (savedHeight == 0) getKeyboardHeight() else savedHeight
        if (keyboardHeight != 0) {
        }
    }

    /**
     * Reacts only to ACTION_DOWN and returns true in every case.
     */
    fun dispatchTouchEvent(event: MotionEvent, currentFocusView: View): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideKeyboard(currentFocusView, event)) {
                hideKeyboard()
            }
        }
        return true
    }

    /** True when the touch lies outside the vertical bounds of the focused EditText. */
    private fun isShouldHideKeyboard(focusView: View?, event: MotionEvent): Boolean {
        // A null focus or a focus that is not an EditText returns false, so the keyboard stays.
        if (focusView != null && focusView is EditText) {
            val l = intArrayOf(0, 0)
            focusView.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + focusView.height
            val right = focusView.width + left
            // The bounds are strict, so a touch exactly on the top or bottom edge counts as
            // outside. For example, with top 500 and height 100, y=550 keeps the keyboard and
            // y=600 hides it.
            return !(event.y > top && event.y < bottom)
        }
        return false
    }

    /** Height of the navigation bar: real display height minus usable display height. */
    private fun getVirtualKeyHeight(): Int {
        var virtualKeyHeight = 0

        val extraScreenHeight: MutableList<Int> = mutableListOf()

        val displayMetrics = DisplayMetrics()
        // getMetrics excludes system decorations and getRealMetrics does not; each height is
        // copied into the list before the shared DisplayMetrics is filled again.
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        extraScreenHeight.add(displayMetrics.heightPixels)
        activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        extraScreenHeight.add(displayMetrics.heightPixels)

        val refScreenHeight = extraScreenHeight[1]

        var lastScreenHeight = extraScreenHeight[0]

        // If the real height is not larger, the result stays 0. For example, real 2160 and usable
        // 2040 give 120.
        if (refScreenHeight > lastScreenHeight) {
            virtualKeyHeight = refScreenHeight - lastScreenHeight
        }
        return virtualKeyHeight
    }

    /**
     * Set by the forwardDocuments stream, shown and forwarded by the dialog in sendDocument, and
     * cleared when that dialog is cancelled.
     */
    private var selectedDocument: Document? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.fragment_chat_conversation, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        EventBus.getDefault().register(this)
        // Must be assigned before any microphone hold, because the notNull delegate throws if it
        // is read while unset.
        recordService = RecordService(context)


        this.refreshView.setColorSchemeResources(R.color.bg_blue, R.color.bg_blue_dark)

        listView.layoutManager = LinearLayoutManager(context)

        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only a vertical move of more than 10 px in one callback collapses the panel, so
                // small jitter is ignored.
                if (Math.abs(dy) > 10) {
                    keyboardPanel.hideKeyboard()
                }
            }
        })
        listView.setOnClickListener { keyboardPanel.hideKeyboard() }
        keyboardPanel.setOnHideKeyboard { hideKeyboard() }
        keyboardPanel.setOnShowKeyboard { showKeyboard() }

        keyboardPanel.setOnLayoutChanged { scrollToBottom() }
        keyboardPanel.addOnLayoutChangeListener(View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (keyboardPanel.editView.isFocused) {
                // The bottom rises by more than 238dp, as when the soft keyboard pushes the panel
                // up, so the list is scrolled so the last message stays visible.
                if (oldBottom - bottom > AppUtils.dpToPx(context, 238f)) {
                    scrollToBottom()
                }
            }
        })
        // A press starts recording and a release stops it; a voice message is sent only if the
        // recorded file exists.
        val onMicroButtonIsHold: (Boolean) -> Unit = { isHold ->
            if (isHold) {
                //开始录音
                recordService.start()
            } else {
                //录音结束，发送信息
                val voiceFile = recordService.stop()
                if (voiceFile.exists()) conversationViewModel.sendVoiceMessage(voiceFile)
            }
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_DENIED) {
            // ask for the microphone first; recording is wired up once it is granted
            keyboardPanel.microPanel.setOnMicroButtonIsHold { isHold ->
                if (isHold) {
                    // The hold that triggers this request records nothing; after the grant, the
                    // real handler takes over from the next hold.
                    requestPermission(3001, "android.permission.RECORD_AUDIO") { isGranted ->
                        if (isGranted) {
                            keyboardPanel.microPanel.setOnMicroButtonIsHold(onMicroButtonIsHold)
                        }
                    }
                }
            }
        } else {
            keyboardPanel.microPanel.setOnMicroButtonIsHold(onMicroButtonIsHold)
        }
        // Grid cells in order: camera, photos, files and email.
        val addFileItems = arrayListOf(
                ChatBottomItem(R.drawable.ic_chat_camera, getString(R.string.chat_bottom_camera)) { takePhotos() },
                ChatBottomItem(R.drawable.ic_chat_photos, getString(R.string.chat_bottom_photos)) { pickImage() },
                ChatBottomItem(R.drawable.ic_chat_files, getString(R.string.chat_bottom_files)) {
                    ChatFileSelectActivity.start(this, REQUEST_CODE_FOR_FILE)
                },
                ChatBottomItem(R.drawable.ic_chat_emails, getString(R.string.chat_bottom_email)) {
                    // Reading conversation here starts its lazy lookup; the mail is addressed to
                    // every contact except the user's own account.
                    Navigator.getInstance().mail().writer(context)
                            .receivers(conversation.contacts.filter { !account.isMyself(it.email) })
                            .start(0)
                })
        // Four columns put the four attach items in one row.
        bottomList.layoutManager = GridLayoutManager(context, 4)
        val bottomAdapter = ChatBottomAdapter()
        bottomList.adapter = bottomAdapter
        bottomAdapter.setItems(addFileItems)

        keyboardPanel.emojiRecyclerView.layoutManager = GridLayoutManager(context, 7)
        // append adds the emoji at the end of the text, not at the cursor.
        val emojiAdapter = EmojiAdapter { messageEdit.append(it) }
        keyboardPanel.emojiRecyclerView.adapter = emojiAdapter
        emojiAdapter.setItems(Emojis.all())

        bindSubscribe(messageEdit.textChanges()) {
            // Text that is only whitespace leaves the send button disabled.
            keyboardPanel.sendButton.isEnabled = !it.isNullOrBlank()
        }
        bindSubscribe(keyboardPanel.sendButton.clicks()) {
            conversationViewModel.send()
        }
        // This second button also calls send; bindToLifecycle ends the subscription with the
        // fragment's lifecycle.
        keyboardPanel._sendTextBtn.clicks().bindToLifecycle(this).subscribe {
            conversationViewModel.send()
        }
        bindSubscribe(keyboardPanel.deleteButton.clicks()) {
            // a soft-keyboard DEL press removes the character before the cursor
            val keyEvent = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)

            messageEdit.dispatchKeyEvent(keyEvent)
        }
        // A document to forward is kept and a conversation picker opens under 7002; its result is
        // handled by sendDocument.
        bindSubscribe(conversationViewModel.forwardDocuments()) { document ->
            selectedDocument = document
            _selectConversation(REQUEST_CODE_FORWARD_SELECT_CONVERSATION)
        }
        // A message to forward is kept and a picker opens under 7003; its result is handled by
        // forwardMessageTo.
        conversationViewModel.setOnForwardMessage {
            _forwardingMessage = it
            _selectConversation(REQUEST_CODE_SELECT_CONVERSATION)
        }
        // A failed fetch shows only a toast; the screen stays usable.
        conversationViewModel.fetchLatestMessages().bindToLifecycle(this).observe {
            setError {
                UiUtils.toast(context, "cannot fetch latest messages")
            }
        }
        // Does nothing unless a mail_message_id argument was given.
        sendEmail2Chat()
        sendExtrafiles()
        // Views are attached to the view model after all listeners and handlers are in place.
        conversationViewModel.attachRefreshView(refreshView)
        conversationViewModel.attachList(listView, false)
        conversationViewModel.attachEditView(keyboardPanel.editView)
    }

    private fun sendEmail2Chat() {
        mailMessageId?.let { messageId ->
            val dialog = ContactSelectDialog()
            // Shows the mail message found by id with the contact provider; each confirm click
            // sends the mail to the chat by its id.
            dialog.show(context, messageProvider.findByMessageId(messageId), contactProvider)
            bindSubscribe(dialog.confirmClicks()) {
                conversationViewModel.sendMailMessage(messageId)
            }
        }
    }

    private fun _selectConversation(requestCode: Int) {
        ConversationSelectActivity.start(this, requestCode)
    }

    private fun sendExtrafiles() {
    }

    private fun scrollToBottom() {
        // Cancelling the previous timer means a burst of calls gives one scroll, 300 ms after the
        // last call. On an empty list nothing scrolls.
        delaySubscription?.unsubscribe()

        delaySubscription = Observable.timer(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Scrolls to the last index, itemCount - 1; for example, with 12 items it scrolls
                // to position 11.
                if (conversationViewModel.itemCount > 0) listView.smoothScrollToPosition(conversationViewModel.itemCount - 1)
            }
    }

    /**
     * conversation is tied to this manager; onRefresh and AddChatMembersEvent call reset before
     * the conversation is read again.
     */
    private val lazyManager = resettableManager()
    /**
     * The !! throws if no conversation exists for conversationUrl.
     */
    private val conversation: ChatConversation by resettableLazy(lazyManager) { conversationService.findConversation(conversationUrl, true)!! }
    private val conversationService by lazy { ChatService.conversationService }
    private val documentProvider by lazy { ModuleRegistry.getDocumentModule().documentService }
    private val messageProvider by lazy { ModuleRegistry.getMessageModule().messageService }
    private val contactProvider by lazy { ModuleRegistry.getContactModule().contactProvider }
    private val account by lazy { AccountService.getInstance().account }
    /**
     * A plain lazy builds this only once, with the message service of the conversation at first
     * access; later resets of conversation do not rebuild it.
     */
    private val conversationViewModel by lazy { ChatConversationViewModel(context, ChatService.instance.conversationService2, ChatService.instance.messageService(conversation), conversationUrl, contactProvider, documentProvider, messageProvider) }

    /**
     * Needs the argument written by newInstance; the !! throws when it is missing.
     */
    private val conversationUrl by lazy { arguments.getString("conversation_url")!! }
    private val needConnect by lazy { arguments.getBoolean("conversation_need_connect") }
    /**
     * Null when the fragment was created without a mail message.
     */
    private val mailMessageId by lazy { arguments.getString("mail_message_id") }
    private var photosName: String? = null
    private var recordService: RecordService by Delegates.notNull()

    companion object {

        // The argument keys must match the ones the lazy readers below use.
        fun newInstance(url: String, needConnect: Boolean, input: String? = null, mailMessageId: String? = null): ConversationFragment {
            val fragment = ConversationFragment()
            val args = Bundle()
            args.putString("conversation_url", url)
            args.putBoolean("conversation_need_connect", needConnect)
            args.putString("extra_input", input)
            args.putString("mail_message_id", mailMessageId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Filled from the conversation subject on refresh or from ChatNameChangedEvent; a blank value
     * makes the title fall back to a default.
     */
    private var _chatName: String? = null

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_chat_list, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.to_settings) {
            // A group opens group settings under code 1, whose OK result finishes the activity; a
            // single chat opens settings under code 2, whose OK result opens the conversation URL
            // that comes back.
            if (conversation.isGroup) {
                GroupChatSettingsActivity.start(this, conversationUrl, REQUEST_CODE_FOR_END_MESSAGING)
            } else {
                SingleChatSettingsActivity.start(this, conversationUrl, REQUEST_CODE_FOR_SINGLE_CHAT_SETTINGS)
            }

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled; a cancelled result does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_END_MESSAGING) {
                activity.finish()
            } else if (requestCode == REQUEST_CODE_FOR_SINGLE_CHAT_SETTINGS) {
                if (data != null) {
                    // A missing extra returns from the whole method.
                    val conversationId = data.getStringExtra(EXTRA_DATA_CONVERSATION_URL) ?: return
                    ConversationActivity.start(context, conversationId, false)
                }
            } else if (requestCode == REQUEST_CODE_FOR_FILE) {
                if (data != null) {
                    val selectFileIds = data.getStringArrayListExtra(EXTRA_SELECTED_FILE_IDS) ?: return
                    // Ids come as strings; toLong throws NumberFormatException on a non-numeric
                    // id.
                    val fileIds: List<Long> = selectFileIds.map { it.toLong() }
                    val files = documentProvider.findByIds(fileIds)
                    // Every document gets its CType from its mime type before any of them is sent.
                    for (file in files) {
                        file.setCType(file.getCTypeFromMimeType())
                    }

                    for (file in files) {
                        conversationViewModel.sendDocument(file)
                    }
                }
            } else if (requestCode == REQUEST_CODE_FOR_PICK_IMAGE) {
                if (data != null) {
                    val imageUri = data.data
                    if (imageUri != null) {
                        // An image URI that cannot be resolved to a path sends nothing.
                        val imagePath = FileUtils.getPath(context, imageUri)
                        if (imagePath != null) {
                            conversationViewModel.sendFile(File(imagePath))
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_FOR_TAKE_PHOTOS) {

                // The photo is scaled to a width of 800, written back over itself as JPEG at
                // quality 100, and that copy is sent.
                // Any exception in these steps, including a null photosName, ends the branch
                // without sending anything.
                try {
                    val file = FileUtils.getTempPhotoFile(photosName!!)
                    val bitmap = UiUtils.scaleBitmap(BitmapFactory.decodeFile(file.path), 800f)

                    val imagePath = file.path

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, FileOutputStream(imagePath))

                    conversationViewModel.sendFile(File(imagePath))


                } catch (ex: Exception) {

                }

            } else if (requestCode == REQUEST_CODE_FORWARD_SELECT_CONVERSATION) {
                // The Boolean result of sendDocument is not used here.
                sendDocument(data)
            } else if (requestCode == REQUEST_CODE_SELECT_CONVERSATION) {
                if (data != null) {
                    // The picker returns the chosen conversation under "channel_url".
                    val url = data.getStringExtra("channel_url")
                    if (url != null) {
                        val conversation = conversationService.findConversation(url, true)
                        if (conversation != null) {
                            forwardMessageTo(conversation)
                        }
                    }
                }
            }
        }
    }

    private fun forwardMessageTo(conversation: ChatConversation) {
        // Does nothing when no message is pending. An attachment wins over the body, and the
        // pending message is cleared after a single send.
        _forwardingMessage?.let { m ->
            val service = ChatService.instance.messageService(conversation)
            val document = m.attachments
            if (document != null) {
                service.sendDocumentMessage(document)
            } else {
                service.sendTextMessage(m.body)
            }
            _forwardingMessage = null
            // The toast appears right after the send call, not after any confirmation of delivery.
            UiUtils.toast(context, R.string.send_success)
        }
    }

    /** Returns false when the share dialog was set up for the chosen conversation. */
    private fun sendDocument(data: Intent?): Boolean {
        if (data != null) {
            val channelUrl = data.getStringExtra("channel_url")
            if (channelUrl != null) {
                val targetConversation = ChatService.instance.conversationService2.findConversation(channelUrl, true)
                if (targetConversation != null) {
                    val service = ChatService.instance.messageService(targetConversation)
                    val dialog = ContactSelectDialog()
                    // Confirm forwards the kept document with a loading indicator. Success shows a
                    // toast; a false result or an error hides the loading and shows the failure
                    // dialog.
                    bindSubscribe(dialog.confirmClicks()) {
                        selectedDocument?.let { document ->
                            val observable = service.forwardDocument(document)
                            UiUtils.setLoadingVisible(activity, true)
                            bindSubscribe(observable.observeOn(
                                    AndroidSchedulers.mainThread()), { success ->
                                UiUtils.setLoadingVisible(activity, false)
                                if (success) {
                                    UiUtils.toast(context, R.string.send_success)
                                } else {
                                    dialog.showSendFailed(activity)
                                }
                            }, { error ->
                                (error as Throwable).printStackTrace()
                                UiUtils.setLoadingVisible(activity, false)
                                dialog.showSendFailed(activity)
                            })
                        }
                    }
                    // Cancel clears the selection, so a later confirm forwards nothing.
                    bindSubscribe(dialog.cancelClicks()) { dialogInterface ->
                        dialogInterface.dismiss()
                        selectedDocument = null
                    }
                    selectedDocument?.let { document ->
                        dialog.show(context, listOf(document).map { it.filePath ?: it.name })
                    }
                    return false
                }
            }
        }
        // Reached when the data, the channel URL or the target conversation is missing.
        return true
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread.
     */
    fun onEventMainThread(event: Events.ChatNameChangedEvent) {
        _chatName = event.name
        refreshTitle()
    }

    fun onEventMainThread(event: Events.AddChatMembersEvent) {
        //重置所有数据
        lazyManager.reset()
        // onRefresh resets the manager again before it reads the subject.
        onRefresh()
    }

    override fun onResume() {
        super.onResume()
        // The conversation is looked up again each time the screen returns.
        onRefresh()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Volume keys change the music stream and show the system volume UI; any other key returns
     * false so the caller can handle it.
     */
    fun onKeyDown(code: Int): Boolean {
        when (code) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
        }

        return false
    }

    private fun onRefresh() {
        // The reset must come before reading subject, so the title comes from a fresh lookup.
        lazyManager.reset()
        _chatName = conversation.subject
        refreshTitle()
    }

    override fun onDestroyView() {
        // The view model is disconnected while the fragment is still in its destroy-view step,
        // before super runs.
        conversationViewModel.disconnect()
        super.onDestroyView()
    }

    override fun onDestroy() {

        // Matches the register call in onActivityCreated.
        EventBus.getDefault().unregister(this)

        delaySubscription?.unsubscribe()

        super.onDestroy()
    }

    override fun getCustomTitleView(): View {
        val view = View.inflate(context, R.layout.title_mute_conversation, null)
        val title = view.findViewById<View>(R.id.title) as TextView
        val muteIcon = view.findViewById<View>(R.id.mute_icon) as View

        // The icon shows only when isMuted() is exactly true; a null value hides it.
        muteIcon.visibility = if (conversation.isMuted() == true) View.VISIBLE else View.GONE

        val count = conversation.contacts.size

        val name: String? = if (_chatName.isNullOrBlank()) {
            if (conversation.isGroup) {
                getString(R.string.title_chat_fragment)
            } else {
                // Needs at least one other member, because first() throws on an empty list.
                displayNameInChat(otherMembers(conversation).first(), true)
            }
        } else {
            _chatName
        }

        if (!name.isNullOrBlank()) {

            val append = if (conversation.isGroup) " ($count)" else ""

            // For example, a 1080 px screen minus 160dp (480 px at density 3) minus a 60 px suffix
            // leaves 540 px. The name is cut with an ellipsis at the end to fit, and then the
            // member count is added so it stays visible.
            val width = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 160f) - title.paint.measureText(append)
            title.text = TextUtils.ellipsize(name, title.paint, width, TextUtils.TruncateAt.END).toString() + append

        }

        return view
    }

    /**
     * Request codes for the two forwarding pickers; they differ from the codes 1–5 below.
     */
    private val REQUEST_CODE_FORWARD_SELECT_CONVERSATION = 7002
    private val REQUEST_CODE_SELECT_CONVERSATION = 7003

    private var _forwardingMessage: ChatMessage? = null

    /**
     * Result codes that onActivityResult matches, one per branch.
     */
    private val REQUEST_CODE_FOR_END_MESSAGING = 1
    private val REQUEST_CODE_FOR_SINGLE_CHAT_SETTINGS = 2
    private val REQUEST_CODE_FOR_FILE = 3
    private val REQUEST_CODE_FOR_PICK_IMAGE = 4
    private val REQUEST_CODE_FOR_TAKE_PHOTOS = 5
    /**
     * Extra keys read from the settings and file-select result intents.
     */
    private val EXTRA_DATA_CONVERSATION_URL = "conversationUrl"
    private val EXTRA_SELECTED_FILE_IDS = "selectedFileIds"
    /**
     * Preference key for the measured keyboard height.
     */
    private val KEYBOARD_HEIGHT = "keyboardHeight"
}
