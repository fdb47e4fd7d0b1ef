/*
 * Fills a list view with the contacts that match a filter text, and sets each row's name, subtitle
 * and avatar. Filter strings come from an outside observable held in a MutableValue. While a list
 * is attached, every new string starts a repository search, and each result list replaces the
 * adapter's items. detachList drops that subscription, so results only reach the list between
 * attachList and detachList. Tapping a row opens that contact's profile screen.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.view.ContactItemView;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ContactListAdapter2 extends SimpleListViewModel<Contact, ContactItemView> {
    /**
     * Holds the filter-to-search subscription made in attachList; detachList clears it.
     */
    private final Binder subscriptions = Binder.create();

    /**
     * Holds the filter source given to setFilter; attachList subscribes to its observe() stream.
     */
    private final MutableValue<String> filterSubject = new MutableValue<>();
    private final ContactProvider repository;
    /**
     * Read only by isCompanyContact, for the company domain.
     */
    private final Account account;

    public ContactListAdapter2(Context context, int layoutResource, ContactProvider repository, Account account) {
        super(context, layoutResource);
        this.repository = repository;
        this.account = account;
    }

    public void setFilter(Observable<String> observable) {
        filterSubject.assignSource(observable);
    }

    @Override
    public void attachList(AbsListView list) {
        super.attachList(list);

        // flatMap makes one searchContacts call per filter value and forwards each result list as
        // it arrives; setItems then replaces the rows shown.
        subscriptions.add(
                filterSubject.observe()
                        .flatMap(new Func1() {
                            @Override
                            public Object call(Object o1) {
                                return searchFor((String) o1);
                            }

                            public Observable<List<Contact>> searchFor(String query) {
                                return repository.searchContacts(query, false);
                            }
                        })
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o1) {
                                onResults((List<Contact>) o1);
                            }

                            private void onResults(List<Contact> contacts) {
                                setItems(contacts);
                            }
                        })

        );
    }

    @Override
    public void detachList(AbsListView list) {
        super.detachList(list);

        subscriptions.clear();
    }

    @Override
    protected void bindHolder(Contact contact, ContactItemView view, Binder binder) {
        // The name text and the avatar title use the same label, including the me label for the
        // user's own address.
        view.getNameView().setText(ContactDisplayNames.getDisplayName(contact));
        view.getSubtitleView().setText(buildSubtitle(contact));
        view.getAvatarView().setTitle(ContactDisplayNames.getDisplayName(contact));
        view.getAvatarView().setEmail(contact.getEmail());
        view.getAvatarView().setAvatarUrl(repository.getSmallAvatarUrl(contact));
    }

    /**
     * Joins an organisation part and the job title with a dash, else falls back to the email.
     * Example: a same-domain contact with department Sales and title Lead gives Sales-Lead; one
     * with only a job title gives just the title; one with neither gives its email.
     */
    private String buildSubtitle(Contact contact) {
        StringBuilder b = new StringBuilder();

        // Contacts in the account's domain show their department; all others show their company.
        if (isCompanyContact(contact)) {
            if (!StringUtils.isBlank(contact.getDepartment())) {
                b.append(contact.getDepartment());
            }
        } else {
            if (!StringUtils.isBlank(contact.getCompany())) {
                b.append(contact.getCompany());
            }

        }

        if (!StringUtils.isBlank(contact.getJobTitle())) {
            if (b.length() > 0) b.append("-");
            b.append(contact.getJobTitle());
        }

        if (b.length() > 0) return b.toString();

        return contact.getEmail();
    }

    private boolean isCompanyContact(Contact contact) {
        return contact.getEmail().endsWith(account.getComDomain());
    }

    @Override
    protected void onItemSelected(Contact contact, ContactItemView contactItemView, int position) {
        // Opens the profile screen for the tapped contact.
        ContactProfileActivity.start(getContext(), contact);
    }
}
