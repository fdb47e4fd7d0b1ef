/*
 * Shows a selectable list of chat conversations whose contents follow a stream of search text.
 * Each row shows the conversation name, a snippet and an avatar, and tapping a row publishes that
 * conversation on conversationSelectedOb. setSearchText subscribes the search stream into the list
 * through the private binder. That binder is cleared when a new stream is set and when the list is
 * detached, so at most one search subscription writes to the list.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.view.View
import android.widget.AbsListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatService
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.getConversationName
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.displayNameInChat
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.otherMembers
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.getSnippet
import me.belrora.yoc.app.ui.SimpleListViewModel
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.support.db.models.ChatConversation
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.util.rx.applyToMainThread
import me.belrora.yoc.support.util.rx.observe
import me.belrora.yoc.support.util.plusAssign
import me.belrora.yoc.support.view.custom.ContactAvatarView
import rx.Observable
import rx.functions.Func1
import rx.lang.kotlin.PublishSubject

class ConversationSelectViewModel(context: Context, val resId: Int, val account: Account, val contactProvider: ContactProvider) : SimpleListViewModel<ChatConversation, RelativeLayout>(context, resId) {
    /**
     * A PublishSubject does not replay, so subscribers of conversationSelectedOb see only
     * selections made after they subscribe.
     */
    private val conversationSelectedSubject = PublishSubject<ChatConversation>()
    val conversationSelectedOb = conversationSelectedSubject.asObservable()
    /**
     * Holds the search subscription only; it is distinct from the binder parameter passed to
     * bindHolder.
     */
    private val binder = Binder.create()

    /**
     * Both item and view are assumed non-null: the !! operators throw on null.
     */
    override fun bindHolder(item: ChatConversation?, view: RelativeLayout?, binder: Binder?) {
        val layout = view!!
        val avatar = layout.findViewById<View>(R.id.avatar) as ContactAvatarView
        val title = layout.findViewById<View>(R.id.title) as TextView
        val subtitle = layout.findViewById<View>(R.id.subtitle) as TextView
        title.text = getConversationName(item!!)
        subtitle.text = getSnippet(item)
        // A self chat has no other member to show, so the avatar gets an empty title and email and
        // a fixed resource image.
        if (item.isSelfChat) {
            avatar.setTitle("")
            avatar.setEmail("")
            avatar.setAvatarUrl("res://yoc/2130837932")
        } else {
            // first() throws if a non-self conversation has no other members, and only the first
            // other member drives the avatar.
            val contact = otherMembers(item).first()
            avatar.setTitle(displayNameInChat(contact, true))
            avatar.setEmail(contact.email)
            avatar.setAvatarUrl(contactProvider.getAvatarUrl(contact))
        }
    }

    override fun attachList(absListView: AbsListView?) {
        super.attachList(absListView)
    }

    /**
     * The item is forwarded as given, without a null check.
     */
    override fun onItemSelected(item: ChatConversation?, view: RelativeLayout?, position: Int) {
        conversationSelectedSubject.onNext(item)
    }

    fun setSearchText(searchTextOb: Observable<String>, allowEmpty: Boolean = false) {
        // Clearing first drops any earlier search subscription, so two query streams never both
        // call setItems.
        binder.clear()
        // switchMap follows only the result stream of the latest query, and each list it emits
        // replaces the items on the main thread.
        binder += searchTextOb.switchMap (ConversationSearchFunc(allowEmpty)).applyToMainThread().observe {
            defineNext {
                setItems(it)
            }
        }
    }

    /**
     * Clearing here stops search results from updating a list that is no longer attached.
     */
    override fun detachList(absListView: AbsListView?) {
        super.detachList(absListView)
        binder.clear()
    }

    class ConversationSearchFunc(val allowEmpty: Boolean) : Func1<String, Observable<List<ChatConversation>>> {

        override fun call(s: String) = searchConversations(s)

        private fun searchConversations(s: String): Observable<List<ChatConversation>> {
            val conversationService = ChatService.conversationService2
            // For example, "" with allowEmpty gives an empty list, "" without it lists all
            // conversations, and "ab" runs a search for "ab".
            return if(s.isEmpty()) {
                if(allowEmpty)
                    Observable.just(emptyList())
                else
                    conversationService.allConversations_()
            } else
                conversationService.searchConversationsOB(s)
        }
    }
}
