package com.seldatra.mmn.message.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.seldatra.mmn.R
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.ui.Fragment
import me.belrora.yoc.message.ui.ConversationListFragment
import me.belrora.yoc.support.view.ViewBinder
import rx.Observable

/**
 * The inbox tab: the account's chats, newest first, above the mail conversation list (a child
 * fragment with its own folder switcher, selection mode and menu).
 */
class InboxFragment : Fragment() {

    private val chatListView by ViewBinder.bind<ListView>(this, R.id.chatListView)

    private val chatSearchView by ViewBinder.bind<View>(this, R.id.chatSearchView)

    private val chatListViewModel by lazy {
        ConversationSelectViewModel(context, R.layout.item_chat_conversation_select,
                AccountService.getInstance().account, ModuleRegistry.getContactModule().contactProvider)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_inbox, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.mailList, ConversationListFragment.newInstance()).commit()
        }
        chatListViewModel.attachList(chatListView, false)
        // An empty search text lists every chat; the list follows the chat cache.
        chatListViewModel.setSearchText(Observable.just(""))
        bindSubscribe(chatListViewModel.conversationSelectedOb) {
            ConversationActivity.start(context, it.conversationKey, false)
        }
        chatSearchView.setOnClickListener { startActivity(Intent(context, ChatSearchActivity::class.java)) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The tab bar hides and shows this fragment only; the mail list follows, for its title.
        val mailList = childFragmentManager.findFragmentById(R.id.mailList) ?: return
        val transaction = childFragmentManager.beginTransaction()
        if (hidden) transaction.hide(mailList) else transaction.show(mailList)
        transaction.commit()
    }

    override fun onDestroyView() {
        chatListViewModel.detachList(chatListView)
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = InboxFragment()
    }
}
