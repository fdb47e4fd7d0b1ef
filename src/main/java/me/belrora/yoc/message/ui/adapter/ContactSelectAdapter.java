/*
 * List model for picking contacts. It holds the selected contacts and announces changes through
 * three PublishSubjects and a count value. bindSearchInput splits one text stream two ways: search
 * results replace the listed items, and text that ends in a separator after a valid email becomes
 * a selected contact. Row taps toggle selection, while addEmail, removeContact and the separator
 * path change the selection from outside the list.
 */
package me.belrora.yoc.message.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.invitation.ContactDisplayNames;
import me.belrora.yoc.message.write.ui.view.ContactSelectViewItem;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ContactSelectAdapter extends SimpleListViewModel<Contact, ContactSelectViewItem> {
    private final ContactProvider contactRepository;
    private PublishSubject<Contact> selectedSubject;
    private PublishSubject<Contact> deselectedSubject;
    private PublishSubject<Void> changesSubject;
    /**
     * Replaced in the constructor by the contacts matching the given emails; selection state is
     * tested with contains, so it relies on Contact equality.
     */
    private List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Latest selection size, exposed by updateHeaderCount; it is stored by the constructor, by row
     * taps, by removeContact and by addEmail.
     */
    private MutableValue<Integer> countSubject = new MutableValue<>();
    private Subscription searchSubscription;
    private Subscription separatorSubscription;

    public ContactSelectAdapter(Context context, int layoutResId, ContactProvider contactProvider, ArrayList<String> contacts) {
        super(context, layoutResId);
        selectedSubject = PublishSubject.create();
        deselectedSubject = PublishSubject.create();
        changesSubject = PublishSubject.create();
        this.contactRepository = contactProvider;
        selectedContacts = contactProvider.getContactsByEmails(contacts);
        countSubject.storeValue(selectedContacts.size());
    }

    public Observable<Integer> updateHeaderCount() {
        return countSubject.observe();
    }

    public Observable<Contact> observeSelected() {
        return selectedSubject.asObservable();
    }

    public Observable<Contact> observeDeselected() {
        return deselectedSubject.asObservable();
    }

    public Observable<Void> observeChanges() {
        return changesSubject.asObservable();
    }


    @Override
    public void detachList(AbsListView list) {
        super.detachList(list);
        // Both subscriptions to the search input end here, together with the list detach.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (separatorSubscription != null)
            separatorSubscription.unsubscribe();
    }

    public void bindSearchInput(Observable<CharSequence> input) {
        // Ends any earlier pair first, so rebinding to a new input leaves only one subscription of
        // each kind.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (separatorSubscription != null)
            separatorSubscription.unsubscribe();

        separatorSubscription = input.subscribeOn(Schedulers.io()).filter(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence text) {
                String email = text.toString();

                // Passes only non-blank text whose last character is a space, semicolon or comma,
                // in ASCII or full-width form, and whose remainder is a valid email. For example,
                // a valid address followed by ';' passes, while the same address with no separator
                // does not.
                return !StringUtils.isBlank(email) && (email.endsWith(" ") || email.endsWith(";") || email.endsWith("；") || email.endsWith(",") || email.endsWith("，")) &&
                        StringUtils.isValidEmail(email.substring(0,email.length() - 1));

            }
        }).map(new Func1<CharSequence, Contact>() {
            @Override
            public Contact call(CharSequence text) {
                String email = text.toString();
                // Only the single trailing separator is cut off; an existing contact is reused,
                // otherwise a new Contact is built from the address.
                String emailAddress = email.substring(0,email.length() - 1);
                return findOrCreateContact(emailAddress);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Contact>() {
            @Override
            public void call(Contact data) {
                // Appends on the main thread without checking for an existing entry, then emits on
                // the selected and changes subjects.
                selectedContacts.add(data);
                selectedSubject.onNext(data);
                changesSubject.onNext(null);
            }
        });
        searchSubscription = input.subscribeOn(Schedulers.io())
                .flatMap(new Func1<CharSequence, Observable<ArrayList<Contact>>>() {
                    @Override
                    public Observable<ArrayList<Contact>> call(CharSequence input) {
                        // Blank input shows the cached contact list; other text is searched, and
                        // the result is copied into an ArrayList so both branches emit the same
                        // type.
                        return StringUtils.isBlank(input) ? Observable.just(contactRepository.getCachedContactList()) :
                                contactRepository.searchContacts(input.toString(), true)
                                        .map(new Func1<List<Contact>, ArrayList<Contact>>() {
                                            @Override
                                            public ArrayList<Contact> call(List<Contact> data) {
                                                return new ArrayList<Contact>(data);
                                            }
                                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Contact>>() {
                    @Override
                    public void call(ArrayList<Contact> data) {
                        // Results replace the listed items on the main thread.
                        setItems(data);
                    }
                });
    }

    @Override
    protected void bindHolder(Contact item, ContactSelectViewItem view, Binder bindings) {
        // That one address has its name overwritten in place with the team string before display,
        // so the change stays on the Contact object itself.
        if (item.getEmail().equals("feedback@vendor.example")) {
            item.setName(getContext().getString(R.string.belrora_team));
        }

        String avatarUrl = ModuleRegistry.getContactModule().getContactProvider()
                .getSmallAvatarUrl(item);

        view.getEmail().setText(item.getEmail());
        view.getAvatarView().setAvatarUrl(avatarUrl);
        view.getAvatarView().setEmail(item.getEmail());
        view.getAvatarView().setTitle(ContactDisplayNames.getDisplayName(item));
        view.getName().setText(ContactDisplayNames.getDisplayName(item));
        // The selection mark is recomputed from selectedContacts on every bind, so rows rebound
        // after removeContact lose their mark.
        view.setItemSelected(selectedContacts.contains(item));
    }

    @Override
    protected void onItemSelected(Contact item, ContactSelectViewItem view, int position) {
        // Toggles selection: a selected contact is removed and announced as deselected, otherwise
        // it is added and announced as selected. The count is stored in both cases, and
        // changesSubject is not fired.
        if(selectedContacts.contains(item)) {
            selectedContacts.remove(item);
            view.setItemSelected(false);
            deselectedSubject.onNext(item);
            countSubject.storeValue(selectedContacts.size());
        } else {
            selectedContacts.add(item);
            view.setItemSelected(true);
            selectedSubject.onNext(item);
            countSubject.storeValue(selectedContacts.size());
        }
    }

    public void removeContact(Contact contact) {
        // Removes without emitting on deselectedSubject; notifyDataSetChanged rebinds the rows so
        // their marks follow the list.
        selectedContacts.remove(contact);
        notifyDataSetChanged();
        countSubject.storeValue(selectedContacts.size());
    }

    public List<Contact> getSelectedContacts() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectedContacts);
    }

    public ArrayList<String> getSelectedEmails() {
        ArrayList<String> emails = new ArrayList<>();
        for (Contact contact : selectedContacts) {
            emails.add(contact.getEmail());
        }
        return emails;
    }

    public void addEmail(String email) {
        Contact contact = contactRepository.findContact(email);
        if (contact == null)
            contact = new Contact(email);

        // Same steps as the separator path plus a count update; an email that is already selected
        // is added a second time.
        selectedContacts.add(contact);
        selectedSubject.onNext(contact);
        changesSubject.onNext(null);
        countSubject.storeValue(selectedContacts.size());
    }

    public void replaySelected() {
        // Re-emits every selected contact on selectedSubject in list order, without changing the
        // list.
        for (Contact contact : selectedContacts) {
            selectedSubject.onNext(contact);
        }
    }

    public Contact findOrCreateContact(String email) {
        Contact contact = contactRepository.findContact(email);
        // An unknown email gets a new Contact built from it rather than null.
        if (contact == null)
            return new Contact(email);

        return contact;
    }
}
