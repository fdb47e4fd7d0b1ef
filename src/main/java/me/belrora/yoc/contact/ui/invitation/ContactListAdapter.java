/*
 * Shows contacts split into colleagues and everyone else, with an invite row for colleagues and a
 * mark mode for bulk actions. attachList combines the provider's contact stream with filterMode.
 * Company mode lists colleagues, with an invite row at position 0 if any colleague does not use
 * the app; when there are no colleagues it reports empty and switches to the others mode.
 * markedContacts and selectionMode drive each other: marking a first contact turns selection on,
 * unmarking the last turns it off, and turning selection off clears any remaining marks. Sync
 * events from the default EventBus reach observeSyncEvents while a list is attached.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.MutableValue;
import me.belrora.yoc.app.ui.SimpleListViewModel;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.ContactInvitationActivity;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.contact.ui.view.ContactItemView;
import me.belrora.yoc.support.contact.ContactSearchKt;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.util.Binder;
import me.belrora.yoc.support.util.CollectionUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Adapter that displays contact in a ListView
 */
public class ContactListAdapter extends SimpleListViewModel<Contact, ContactItemView> {
    //Filter mode for showing contacts
    public static final int MODE_COMPANY = 0;
    /**
     * Any mode value other than MODE_COMPANY shows the non-colleague list.
     */
    public static final int MODE_OTHERS = 1;

    //Subscriptions to various sources
    private final Binder subscriptions = Binder.create();

    //Various properties of the adapter
    private final MutableValue<Integer> filterMode = new MutableValue<>();
    /**
     * True when company mode finds no colleagues, false when it finds some; others mode emits
     * nothing here.
     */
    private final BehaviorSubject<Boolean> emptyState = BehaviorSubject.create();
    /**
     * A single list that toggleMark changes in place. attachList replaces it with an empty one, so
     * marks do not survive a reattach.
     */
    private final MutableValue<List<Contact>> markedContacts = new MutableValue<>();
    /**
     * Starts false, so taps open screens until something is marked.
     */
    private final MutableValue<Boolean> selectionMode = new MutableValue<>(false);
    private PublishSubject<Contact> contactSelected = PublishSubject.create();

    /**
     * Receives true once for each sync event delivered while registered.
     */
    private PublishSubject<Boolean> syncEvents = PublishSubject.create();
    //Sources that provide or contribute data to the adapter
    private final ContactProvider repository;
    private final Account account;

    public ContactListAdapter(Context context, int listItemLayoutRes, ContactProvider repository, Account account) {
        super(context, listItemLayoutRes);
        this.repository = repository;
        this.account = account;
        // Company mode is the starting filter.
        filterMode.storeValue(MODE_COMPANY);
    }

    @Override
    public void attachList(final AbsListView list) {
        super.attachList(list);
        // The marks are reset before the observers subscribe, so bindHolder and the mark observers
        // always find a list here.
        markedContacts.storeValue(new ArrayList<Contact>());
        // combineLatest emits once both sources have a value and again whenever either changes, so
        // setFilterMode re-filters the latest contact list.
        Subscription subscription = Observable.combineLatest(
                repository.getContactsObservable(),
                filterMode.observe(),
                new Func2<List<Contact>, Integer, List<Contact>>() {
                    @Override
                    public List<Contact> call(List<Contact> contacts, Integer mode) {
                        List<Contact> companyContacts = new ArrayList<>();
                        List<Contact> otherContacts = new ArrayList<>();

                        for (Contact contact : contacts) {
                            if (ContactSearchKt.isColleague(contact)) {
                                companyContacts.add(contact);
                            } else {
                                otherContacts.add(contact);
                            }
                        }

                        if (mode == MODE_COMPANY) {
                            if (!companyContacts.isEmpty()) {
                                filterMode.pushIfChanged(MODE_COMPANY);
                                emptyState.onNext(false);
                                //Make sure we have an invite contact item at the top
                                //TODO: less hacky way ?
                                for (Contact contact : companyContacts) {
                                    // The invite row is added only if at least one colleague does
                                    // not use the app. Its empty email is how bindHolder,
                                    // onItemSelected and handleLongClick recognise it.
                                    if (!contact.getIsUser()) {
                                        // The invite row is a new Contact with only a name and an
                                        // empty email, inserted at index 0. The break ensures only
                                        // one is added, however many colleagues do not use the
                                        // app.
                                        Contact inviteContact = new Contact();
                                        inviteContact.setName(getContext().getString(R.string.contact_invitation_invite_colleagues));
                                        inviteContact.setEmail("");
                                        companyContacts.add(0, inviteContact);
                                        break;
                                    }
                                }
                                return companyContacts;
                            } else {
                                emptyState.onNext(true);
                                // The non-colleague list below is returned for this same pass.
                                filterMode.pushIfChanged(MODE_OTHERS);
                            }
                        }
                        // Reached in others mode, or in company mode without colleagues; this list
                        // never gets an invite row.
                        return otherContacts;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Contact>>() {
                    @Override
                    public void call(List<Contact> contacts) {
                        setItems(contacts);
                    }
                });

        subscriptions.add(subscription);

        // Marks drive selection mode. Storing only when the value would change keeps this observer
        // and the next one from re-triggering each other.
        subscriptions.add(markedContacts.observe()
                .map(new Func1<List<Contact>, Boolean>() {
                    @Override
                    public Boolean call(List<Contact> contacts) {
                        return CollectionUtils.isNotEmpty(contacts);
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasMarked) {
                        if (hasMarked && !selectionMode.getValue()) {
                            selectionMode.storeValue(true);
                        } else if (!hasMarked && selectionMode.getValue()) {
                            selectionMode.storeValue(false);
                        }
                    }
                }));

        // Turning selection off while marks remain clears them and redraws the rows. Trace:
        // marking c stores [c], so selection turns on; setSelectionMode(false) then stores an
        // empty list, hasMarked becomes false, selection is already off, and the chain stops.
        subscriptions.add(selectionMode.observe()
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean selectionOn) {
                        return !selectionOn && CollectionUtils.isNotEmpty(markedContacts.getValue());
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean shouldClear) {
                        if (shouldClear) {
                            markedContacts.storeValue(new ArrayList<Contact>());
                            notifyDataSetChanged();
                        }
                    }
                }));
        // Paired with the unregister in detachList. EventBus delivers onEventMainThread on the
        // main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Filter contacts based on the given mode
     */
    public void setFilterMode(int mode) {
        filterMode.storeValue(mode);
    }

    public Observable<Boolean> updateHeaderCount() {
        return emptyState.asObservable();
    }

    public Observable<Boolean> observeSyncEvents(){
        return syncEvents.asObservable();
    }

    /**
     * The event's content is ignored; only its arrival is forwarded.
     */
    public void onEventMainThread(Events.ContactsSyncedEvent event){
        syncEvents.onNext(true);
    }

    /**
     * Unregisters from the bus before the subscriptions are dropped, mirroring attachList.
     */
    @Override
    public void detachList(AbsListView list) {
        super.detachList(list);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        subscriptions.clear();
    }

    @Override
    protected void bindHolder(final Contact contact, final ContactItemView view, final Binder binder) {
        view.getNameView().setText(ContactDisplayNames.getDisplayName(contact));
        view.getSubtitleView().setText(ContactSearchKt.getSubtitle(contact));
        view.getAvatarView().setTitle(ContactDisplayNames.getDisplayName(contact));
        view.getAvatarView().setEmail(contact.getEmail());
        // An empty email marks the invite row. Visibility and avatar are set in both branches, so
        // a row never keeps the state of a previously bound contact.
        if (contact.getEmail().equals("")) {
            view.getNameView().setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_dark));
            view.getNameView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.subheading_text));
            view.getSubtitleView().setVisibility(View.GONE);
            view.getAvatarView().setAvatarUrl("res://yoc/2130837917");
        } else {
            view.getNameView().setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_dark));
            view.getNameView().setTextSize(TypedValue.COMPLEX_UNIT_PX,getContext().getResources().getDimension(R.dimen.subheading_text));
            view.getSubtitleView().setVisibility(View.VISIBLE);
            view.getAvatarView().setAvatarUrl(repository.getSmallAvatarUrl(contact));
        }
        // Mark state is looked up with contains, so it depends on Contact.equals.
        view.setMarkView(markedContacts.getValue().contains(contact));
        // Avatar clicks toggle the mark even outside selection mode. The row position comes from
        // the tag stored under adapter_item_position, which is unboxed to int. The subscription
        // belongs to the row binder.
        binder.add(com.jakewharton.rxbinding.view.RxView.clicks(view.getAvatarView())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        toggleMark(contact, view, (int) view.getTag(R.id.adapter_item_position));
                    }
                }));
    }

    private void toggleMark(Contact contact, ContactItemView view, int adapterItemPosition) {
        // In company mode the invite row, row 0 when present, is never markable.
        if (filterMode.getValue() == MODE_COMPANY && adapterItemPosition == 0 && contact.getEmail().equals("")) {
            return;
        } else {
            // Flips membership in the shared list and redraws only this row's mark view.
            if (markedContacts.getValue().contains(contact)) {
                markedContacts.getValue().remove(contact);
                view.setMarkView(false);
                view.invalidate();

            } else {
                markedContacts.getValue().add(contact);
                view.setMarkView(true);
                view.invalidate();
            }
            // Runs after every in-place mark change, since the list instance itself stays the
            // same.
            markedContacts.createSubject();
        }
    }

    @Override
    protected void onItemSelected(Contact contact, ContactItemView view, int adapterItemPosition) {
        // In selection mode a tap only toggles the mark. Otherwise row 0 with an empty email opens
        // the invitation screen, and any other row opens that contact's profile.
        if (selectionMode.getValue()) {
            toggleMark(contact, view, adapterItemPosition);
        } else {
            if (adapterItemPosition == 0 && contact.getEmail().equals(""))
                ContactInvitationActivity.start(getContext());
            else ContactProfileActivity.start(getContext(), contact);
        }
    }

    @Override
    protected boolean handleLongClick(Contact contact, ContactItemView view, int adapterItemPosition) {
        // Returning false leaves a long press on the invite row unhandled. On any other row it
        // toggles the mark, which can switch selection mode on.
        if (adapterItemPosition == 0 && contact.getEmail().equals(""))
            return false;
        else {
            toggleMark(contact, view, adapterItemPosition);
            return true;
        }
    }

    public void deleteContact(final Contact contact) {
        Subscription subscription = repository.deleteContact(contact)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean refreshed) {
                        // Redraws the current rows whatever the returned flag holds.
                        notifyDataSetChanged();
                    }
                });

        subscriptions.add(subscription);

    }

    public Observable<Contact> observeContactSelected() {
        return contactSelected.asObservable();
    }

    public void setSelectionMode(boolean value) {
        selectionMode.storeValue(value);
    }

    public Observable<Boolean> observeSelectionMode() {
        return selectionMode.observe();
    }

    /**
     * Returns the live list that toggleMark changes, not a copy.
     */
    public List<Contact> getMarkedContacts() {
        return markedContacts.getValue();
    }

    public Observable<List<Contact>> observeMarkedContacts() {
        return markedContacts.observe();
    }

    public void restoreMarks() {
        // Marks a copy of every current item, including the invite row when present, so toggles
        // afterwards leave the item list alone. A non-empty result turns selection mode on through
        // the mark observer.
        this.markedContacts.storeValue(new ArrayList<>(this.getItems()));
        notifyDataSetChanged();
        markedContacts.createSubject();
    }

    public void composeMessage(List<Contact> contacts) {
        // Opens one compose flow addressed to all the given contacts at once.
        ModuleRegistry.getMessageModule()
                .getAttachmentWriter().newBuilder(getContext())
                .setRecipients(contacts)
                .send(0);
    }

    public void deleteContacts(List<Contact> contacts) {
        // Goes through the contact provider held by the registry rather than the repository field,
        // and redraws when done whatever the result.
        subscriptions.add(ModuleRegistry
                .getContactModule()
                .getContactProvider()
                .deleteContacts(contacts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean deleted) {
                        notifyDataSetChanged();
                    }
                }));
    }
}
