/*
 * Lets the user pick a chat conversation and hands its id back to the hosting activity as a
 * result. Text typed in the search field streams into the view model, whose adapter fills the
 * list. When an item is selected, a conversation entry is returned at once, while a contact entry
 * first creates a private conversation through the chat service. The new-chat button opens contact
 * selection for a result, and the chosen emails go through the same creation path. Each success
 * path ends in returnResult, which finishes the activity.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatService
import com.seldatra.mmn.message.ui.view.KeyboardHidingListener
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Activity
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.view.ViewBinder
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers

/**
 * 会话选择。
 */
class ConversationSelectFragment : Fragment() {
    /**
     * Request code for the contact-selection launch, so onActivityResult can tell its reply from
     * others.
     */
    private val REQUEST_CODE_FOR_NEW_CHAT = 1

    private val _editTextView by ViewBinder.bind<EditText>(this, R.id.manualEditText)

    private val _newChatView by ViewBinder.bind<TextView>(this, R.id.newChatView)

    private val _listView by ViewBinder.bind<RecyclerView>(this, R.id.conversationSelectListView)

    override fun getTitle(): String? {
        return getString(R.string.title_select_chat_conversation)
    }

    private val _contactProvider by lazy {
        ModuleRegistry.getContactModule().contactProvider
    }

    /**
     * Built lazily on first use and needs a non-null context, so it must not be touched before the
     * fragment is attached; onActivityCreated is its first use here.
     */
    private val _viewModel: ChatConversationSelectViewModel by lazy {
        ChatConversationSelectViewModel(context!!, _contactProvider)
    }

    companion object {
        fun newInstance(): ConversationSelectFragment {
            return ConversationSelectFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_chat_conversation_select, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        _listView.layoutManager = LinearLayoutManager(context)
        _listView.adapter = _viewModel.adapter


        _viewModel.setSearchText(_editTextView.textChanges()
                .map { it.toString() }
                .subscribeOn(AndroidSchedulers.mainThread()), false)

        // Selected items arrive as JSON strings. A missing type reads as 0 and a missing value as
        // an empty string. An item whose type is neither conversation nor contact is ignored.
        bindSubscribe(_viewModel.onItemSelectedOb) { json ->
            val obj = JSONObject(json)
            val type = obj.optInt(SearchItem.TYPE, 0)
            val data = obj.optString(SearchItem.KEY_VALUE, "")
            if (type == SearchItem.ItemType.CONVERSAITON.value) {
                returnResult(data)
            } else if (type == SearchItem.ItemType.CONTACT.value) {
                //私聊, 创建会话
                val emails = arrayListOf(data)
                createConversation(emails)
            }
        }

        bindSubscribe(_newChatView.clicks()) {
                    // Starts contact selection with empty from, checked and required lists. The
                    // picked emails come back through onActivityResult.
                    val from = ArrayList<String>()
                    val checked = ArrayList<String>()
                    val required = ArrayList<String>()
                    ContactSelectActivity.start(this, REQUEST_CODE_FOR_NEW_CHAT, from, checked, required)

                }

        // Touching the list hides the soft keyboard using this fragment's window token. view!!
        // assumes the view still exists when the touch arrives.
        _listView.setOnTouchListener(object : KeyboardHidingListener(context!!) {
            override fun hideKeyboard() {
                val imm = this@ConversationSelectFragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.windowToken, 0)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code with non-null data is handled. If the email list
        // extra is absent, the method returns without doing anything, and the screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FOR_NEW_CHAT && data != null) {
            val emails = data.getStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS) ?: return
            createConversation(emails)
        }
    }

    private fun createConversation(emails: ArrayList<String>) {
        // The loading indicator appears on subscribe and is hidden on terminate, so it clears on
        // both success and error. bindToLifecycle stops the request when this fragment's lifecycle
        // ends. On success the new conversation's id is returned; on failure only a toast is shown
        // and the screen stays open.
        ChatService.instance.conversationService
                .createConversation(emails)
                .bindToLifecycle(this)
                .doOnSubscribe { UiUtils.setLoadingVisible(activity, true) }
                .doOnTerminate { UiUtils.setLoadingVisible(activity, false) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ returnResult(it.conversationKey) },
                        { throwable ->
                            UiUtils.toast(context, getString(R.string.create_conversation_failed))
                        })
    }

    /**
     * Receives either an existing conversation key or the key of a newly created one. A null id is
     * still put under "channel_url" before the activity finishes.
     */
    private fun returnResult(conversationId: String?) {
        val data = Intent()
        data.putExtra("channel_url", conversationId)
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
    }

    override fun onDestroy() {
        // Releases the view model before the superclass teardown runs.
        _viewModel.release()
        super.onDestroy()
    }
}
