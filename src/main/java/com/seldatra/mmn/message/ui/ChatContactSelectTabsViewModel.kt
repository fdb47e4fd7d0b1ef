/*
 * Supplies and manages the rows of a chat contact picker. On attach, it combines the provider's
 * contacts with a contact-type value, splits them into colleagues and others, sorts them by chat
 * display name and shows them. Tapping, adding or deleting a contact updates selectedContacts and
 * the selected count, and then re-emits the current type so the combined stream rebuilds the list.
 * A search stream can replace the rows with search results, and blank text brings back the
 * filtered list. detachList ends both the search and the list subscriptions.
 */
package com.seldatra.mmn.message.ui

import android.content.Context
import android.widget.AbsListView
import com.seldatra.mmn.R
import com.seldatra.mmn.message.model.ChatConversationUtilsKt.displayNameInChat
import com.seldatra.mmn.message.ui.view.ChatContactSelectItemView
import me.belrora.yoc.account.model.Account
import me.belrora.yoc.account.model.AccountService
import me.belrora.yoc.app.model.ModuleRegistry
import me.belrora.yoc.app.model.MutableValue
import me.belrora.yoc.app.ui.SimpleListViewModel
import me.belrora.yoc.contact.core.ContactProvider
import me.belrora.yoc.support.db.models.Contact
import me.belrora.yoc.support.util.Binder
import me.belrora.yoc.support.util.StringUtils
import me.belrora.yoc.support.util.rx.observe
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.filterNotNull
import rx.lang.kotlin.plusAssign
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

class ChatContactSelectTabsViewModel(context: Context, val resId: Int
                                     , val contactProvider: ContactProvider
                                     ) : SimpleListViewModel<Contact, ChatContactSelectItemView>(context, resId) {
    private val account: Account by lazy { AccountService.getInstance().getAccount() }


    private var subscription: Subscription? = null

    override fun attachList(view: AbsListView?) {
        super.attachList(view)

        // combineLatest reruns the block whenever either the contacts or the type emits, which is
        // why the selection methods re-emit the unchanged type to force a redraw.
        subscription = Observable.combineLatest(contactProvider.getContactsObservable(), contactTypeProperty.observe()) { contacts, contactType ->
                    val contactsInEmail = mutableListOf<Contact>()
                    val contactsNotInEmail = mutableListOf<Contact>()

                    for (contact in contacts) {
                        if (isColleague(contact)) {
                            contactsInEmail.add(contact)
                        } else {
                            contactsNotInEmail.add(contact)
                        }
                    }
                    // The qualified name reads the class field, which is 0, not the lambda
                    // parameter. With type 0 only colleagues are shown, falling back to all
                    // contacts when none match; any other type, such as 1 or 2, shows only
                    // non-colleagues.
                    if (contactType == this@ChatContactSelectTabsViewModel.contactType) {
                        if (contactsInEmail.isNotEmpty()) {
                            return@combineLatest contactsInEmail
                        }
                    } else {
                        return@combineLatest contactsNotInEmail
                    }
                    contacts
                }.filterNotNull().observeOn(AndroidSchedulers.mainThread())
                .subscribe { contacts ->
                    setItems(contacts.sortedWith(compareBy<Contact> { displayNameInChat(it, true) }))
                }
    }

    // A contact counts as a colleague when its address shares the domain of one of the account's non-public mailboxes.
    private fun isColleague(contact: Contact): Boolean {
        // The domain list is rebuilt from the account's sources on every call, so once per contact
        // per recomputation.
        val sources = AccountService.getInstance().getAccount().getEmailSources();
        val emailDomains = mutableListOf<String>()
        for (source in sources) {
            if (!source.getExtra().isPublicEmail) {
                val email = source.getAuth().getName();
                val index = source.getAuth().getName().indexOf("@")
                val emailPrefix = email.substring(index)
                emailDomains.add(emailPrefix)
            }
        }

        for (domain in emailDomains) {
            if (contact.email.endsWith(domain)) {
                return true
            }
        }
        return false
    }

    override fun detachList(view: AbsListView?) {
        super.detachList(view)
        // Clears search subscriptions before dropping the combined list subscription; the field
        // keeps the unsubscribed reference.
        binder.clear()
        subscription?.unsubscribe()
    }

    override fun bindHolder(item: Contact?, view: ChatContactSelectItemView?, binder: Binder?) {
        // For this one address, matched case-sensitively, the contact's own name is overwritten
        // before display.
        if (item!!.email.equals("feedback@vendor.example", false)) {
            item.name = context.getString(R.string.belrora_team)
        }
        val avatarUrl = contactProvider.getAvatarUrl(item)

        view!!.email.text = item.email
        view.avatarView.setAvatarUrl(avatarUrl)
        view.avatarView.setEmail(item.email)
        view.avatarView.setTitle(displayNameInChat(item, true))
        view.name.text = displayNameInChat(item, true)
        // Selected and enabled states are read from the lists on every bind, so reused views never
        // keep a stale state.
        view.setItemSelected(selectedContacts.contains(item))
        view.setItemEnabled(disabledContacts.contains(item).not())
    }

    override fun onItemSelected(item: Contact?, view: ChatContactSelectItemView?, position: Int) {
        // Disabled contacts ignore taps entirely: no toggle, no event, no count change.
        if (disabledContacts.contains(item)) {
            return
        }

        if (selectedContacts.contains(item!!)) {
            selectedContacts.remove(item)
            view!!.setItemSelected(false)
            deleteContactSubject.onNext(item)
            selectedCount.storeValue(selectedContacts.size)
        } else {
            selectedContacts.add(item)
            view!!.setItemSelected(true)
            addContactSubject.onNext(item)
            selectedCount.storeValue(selectedContacts.size)
        }
        // Re-emitting the current type makes the combined stream reapply the colleague filter and
        // sorting.
        contactTypeProperty.emit(contactTypeProperty.value)
    }


    /**
     * These two markers only tag the search pairs, telling blank input apart from a search result;
     * they are never compared with the contact type.
     */
    private val contactTypeAll = 1
    private val contactTypeColleague = 2


    fun setSearchText(searchTextO: Observable<CharSequence>) {
        // Dropping earlier search subscriptions leaves only the newest search stream feeding the
        // list.
        binder.clear()
        binder += searchTextO.flatMap { text ->
            if (StringUtils.isBlank(text)) {
                Observable.just(Pair(contactTypeAll, emptyList<Contact>()))
            } else {
                contactProvider.searchContacts(text.toString(), true).map {
                    searchResult ->
                    Pair(contactTypeColleague, searchResult)
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .observe { setNext { searchResult ->
            if (searchResult.first == contactTypeAll) {
                // Blank text restores the filtered contact list by re-emitting the type, replacing
                // any search results still shown.
                contactTypeProperty.emit(contactTypeProperty.value)
            } else {
                setItems(searchResult.second)
            }
        }
        }
    }

    /**
     * Declared before contactTypeProperty, so that initializer stores 0 as the starting type, the
     * colleague view.
     */
    val contactType = 0

    private val selectedCount = MutableValue<Int>()
    val selectCountO = selectedCount.observe()

    private val addContactSubject = PublishSubject.create<Contact>()
    val addContactO = addContactSubject.asObservable()

    private val deleteContactSubject = PublishSubject.create<Contact>()
    val deleteContactO = deleteContactSubject.asObservable()

    /**
     * Emits null after an address is added by hand, so observers can clear the search field.
     */
    private val clearTextSubject = PublishSubject.create<Void>()
    val clearTextO = clearTextSubject.asObservable()

    private val binder = CompositeSubscription()

    val selectedContacts = mutableListOf<Contact>()
    val resultEmpty = 1
    fun setContactType(contactType: Int) {
        contactTypeProperty.storeValue(contactType)
    }

    private val contactTypeProperty = MutableValue<Int>().apply {
        storeValue(contactType)
    }

    /**
     * Unlike a tap, this removal publishes no delete event; it refreshes rows, count and filtered
     * list.
     */
    fun deleteContact(contact: Contact) {
        selectedContacts.remove(contact)
        notifyDataSetChanged()
        selectedCount.storeValue(selectedContacts.size)
        contactTypeProperty.emit(contactTypeProperty.value)
    }

    fun getSelectedEmails(): List<String> {
        return selectedContacts.map { it.email }
    }

    fun addContactEmail(email: String) {
        // An unknown address becomes a contact built from the address alone, and no check stops
        // the same contact from being added twice.
        val contact = contactProvider.findContact(email) ?: ContactProvider.fromEmail(email)
        selectedContacts.add(contact)
        addContactSubject.onNext(contact)
        clearTextSubject.onNext(null)
        selectedCount.storeValue(selectedContacts.size)
        contactTypeProperty.emit(contactTypeProperty.value)

    }

    private val disabledContacts = mutableListOf<Contact>()

    /**
     * Each address is resolved the same way as in addContactEmail, and the refresh makes the rows
     * show their disabled state.
     */
    fun addDisabledContacts(emails: List<String>) {
        for (email in emails) {
            val contact = getContactByEmail(email)
            disabledContacts.add(contact)
        }
        notifyDataSetChanged()

    }

    fun getContactByEmail(email: String): Contact {
        return contactProvider.findContact(email) ?: ContactProvider.fromEmail(email)
    }
}
