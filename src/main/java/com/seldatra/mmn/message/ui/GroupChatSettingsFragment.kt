/*
 * Lists the group chat's settings as rows built from the stored conversation. The list is rebuilt
 * when a member-added event arrives or when the rename or members screen returns RESULT_OK.
 * Leaving goes through the view model: an item on deleteO sets RESULT_OK and finishes the
 * activity, and each errorO item is shown as a toast. The event bus registration in
 * onActivityCreated is undone in onDestroy.
 */
package com.seldatra.mmn.message.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatService
import de.greenrobot.event.EventBus
import me.belrora.yoc.app.model.Events
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.app.ui.UiUtils
import me.belrora.yoc.support.view.bind
import rx.android.schedulers.AndroidSchedulers

/** The group chat's name, members and mute switch, and the button to leave the chat. */
class GroupChatSettingsFragment : Fragment() {

    private val container: LinearLayout by bind(R.id.settingsContainer)

    private val leaveButton: Button by bind(R.id.endMessaging)

    /**
     * Requires the argument set by newInstance; the !! throws without it.
     */
    private val conversationUrl by lazy { arguments.getString(GroupChatSettingsActivity.EXTRA_CONVERSATION_URL)!! }

    private val service by lazy { ChatService.conversationService }

    /**
     * Lazy, so context is read only once the fragment is attached.
     */
    private val viewModel by lazy { GroupChatSettingsViewModel(service, context) }

    override fun getTitle(): String? = getString(R.string.title_group_settings)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_group_chat_settings, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needed so onEventMainThread receives member-added events.
        EventBus.getDefault().register(this)
        // The caller of GroupChatSettingsActivity sees RESULT_OK and the screen closes.
        bindSubscribe(viewModel.deleteO.observeOn(AndroidSchedulers.mainThread())) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
        bindSubscribe(viewModel.errorO.observeOn(AndroidSchedulers.mainThread())) {
            UiUtils.toast(context, it)
        }
        leaveButton.setOnClickListener { viewModel.endMessaging(conversationUrl) }
        showItems()
    }

    private fun showItems() {
        // If the conversation is not found, the rows already shown are left as they are.
        val conversation = service.findConversation(conversationUrl, true) ?: return
        // Clears the old rows so a rebuild does not duplicate them.
        container.removeAllViews()
        container.addView(ItemBuilder().title(getString(R.string.chat_settings_name, conversation.subject ?: ""))
                .showArrowIcon(true)
                .build(context, { GroupChatNameEditActivity.start(this, conversationUrl, conversation.subject, REQUEST_RENAME) }, null))
        // The count is passed wrapped in parentheses, e.g. 3 members gives "(3)".
        container.addView(ItemBuilder().title(getString(R.string.title_group_members, "(" + conversation.contacts.size + ")"))
                .showArrowIcon(true)
                .build(context, { GroupMembersActivity.start(this, conversationUrl, REQUEST_MEMBERS) }, null))
        // A null isMuted shows the switch as off; each toggle subscribes to the mute call and
        // ignores its result.
        container.addView(ItemBuilder().title(getString(R.string.chat_settings_mute))
                .toggle(conversation.isMuted == true)
                .build(context, null, { muted -> bindSubscribe(service.setConversationMute_(conversationUrl, muted).toObservable()) }))
    }

    /**
     * The event bus delivers this on the main thread, where rebuilding the views is allowed.
     */
    fun onEventMainThread(event: Events.AddChatMembersEvent) = showItems()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result, from rename or members, rebuilds the rows; other results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            showItems()
        }
    }

    override fun onDestroy() {
        // Matches the registration in onActivityCreated.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_RENAME = 1
        private const val REQUEST_MEMBERS = 2

        /**
         * Supplies the url that conversationUrl reads.
         */
        fun newInstance(url: String): GroupChatSettingsFragment = GroupChatSettingsFragment().apply {
            arguments = Bundle().apply { putString(GroupChatSettingsActivity.EXTRA_CONVERSATION_URL, url) }
        }
    }
}
