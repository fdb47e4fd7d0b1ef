/*
 * Lists a group chat's contacts in a bound list view, where each row shows the member's avatar,
 * chat display name and e-mail, and a tap opens the member's profile. refresh() looks the
 * conversation up by id and pushes its contacts into a subject that observers read through
 * observeMembers(). The shown rows change only through setMembers(), so a caller has to feed an
 * observed list back in for the list view to update.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatConversationService
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.displayNameInChat
import me.belrora.yoc.app.ui.SimpleListViewModel
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.contact.ui.ContactProfileActivity
import me.belrora.yoc.support.db.models.Contact
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.view.custom.ContactAvatarView
import rx.Observable
import rx.subjects.BehaviorSubject

/** The members of a group chat in a list; a tap opens the member's profile. */
class GroupMembersViewModel(context: Context,
                            resId: Int,
                            val conversationId: String,
                            val contactProvider: ContactProvider,
                            val service: ChatConversationService) : SimpleListViewModel<Contact, LinearLayout>(context, resId) {

    /**
     * The BehaviorSubject replays the last member list to each new subscriber; until refresh()
     * finds a conversation it has emitted nothing.
     */
    private val membersSubject = BehaviorSubject.create<List<Contact>>()

    fun bindListView(listView: AbsListView) = attachList(listView)

    fun observeMembers(): Observable<List<Contact>> = membersSubject.asObservable()

    fun setMembers(members: List<Contact>) = setItems(members)

    /**
     * Gives an empty list while no items have been set.
     */
    fun getMembers(): List<Contact> = items ?: emptyList()

    /** Reads the members of the stored conversation again. */
    fun refresh() {
        // When findConversation returns null nothing is emitted, so observers keep the previous
        // list.
        service.findConversation(conversationId, true)?.let { membersSubject.onNext(it.contacts) }
    }

    fun addChatMembers(id: String, emails: List<String>): Observable<Unit> = service.addChatMembers(id, emails)

    override fun bindHolder(item: Contact, view: LinearLayout, binder: Binder?) {
        val name = displayNameInChat(item, true)
        val avatar = view.findViewById<View>(R.id.avatar) as ContactAvatarView
        avatar.setTitle(name)
        avatar.setEmail(item.email)
        avatar.setAvatarUrl(contactProvider.getAvatarUrl(item))
        (view.findViewById<View>(R.id.name) as TextView).text = name
        (view.findViewById<View>(R.id.email) as TextView).text = item.email
    }

    override fun onItemSelected(item: Contact, view: LinearLayout, index: Int) {
        ContactProfileActivity.start(context, item)
    }
}
