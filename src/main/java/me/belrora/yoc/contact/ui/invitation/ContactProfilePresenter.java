/*
 * Backs a contact profile screen. loadContact looks a contact up by email, or builds one from the
 * email when none is stored. It then pushes the email, display name and nickname into behavior
 * subjects that the screen observes on the main thread. Because each subject replays its latest
 * value, observers see the current data whether they subscribe before or after loadContact.
 * unsubscribe drops the avatar subscription, and the send listener starts a message to the loaded
 * email.
 */
package me.belrora.yoc.contact.ui.invitation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.analytics.AnalyticsEvents;
import me.belrora.yoc.support.util.Binder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class ContactProfilePresenter {
    private final Context context;
    private final ContactProvider contactProvider;
    /**
     * Null until loadContact runs; getAvatarUrl and getContact read it.
     */
    private Contact contact;
    private BehaviorSubject<String> contactName = BehaviorSubject.create();
    private BehaviorSubject<String> displayName = BehaviorSubject.create();
    private BehaviorSubject<String> subtitle = BehaviorSubject.create();
    private BehaviorSubject<String> email = BehaviorSubject.create();
    /**
     * Holds the avatar subscription made in loadContact; unsubscribe clears it.
     */
    private Binder subscriptions = Binder.create();

    public ContactProfilePresenter(Context context, ContactProvider contactProvider) {
        this.contactProvider = contactProvider;
        this.context = context;
    }

    /**
     * Call this before getAvatarUrl, getContact or the send listener, since they read what it
     * sets.
     */
    public void loadContact(String email) {
        contact = contactProvider.findContact(email);
        if (contact == null) {
            contact = ContactProvider.fromEmail(email);
        }

        // Each avatar URL emission is replaced by the provider's small avatar URL for this contact
        // and fed into the subtitle subject; the emitted value itself is not read.
        subscriptions.add(contact.observeAvatarUrl().map(new Func1() {
            @Override
            public Object call(Object o) {
                return toAvatarUrl((String) o);
            }

            public String toAvatarUrl(String avatarUrl) {
                return contactProvider.getSmallAvatarUrl(contact);
            }
        }).subscribe(subtitle));

        this.email.onNext(contact.getEmail());
        // Passing false keeps the nickname out, so the label is the me string, a fixed sender
        // label, the name, or the email-based label.
        this.displayName.onNext(ContactDisplayNames.getNameForDisplay(contact, false));
        this.contactName.onNext(contact.getNickname());
    }

    public void unsubscribe() {
        subscriptions.clear();
    }

    public Observable<String> observeDisplayName() {
        return displayName.asObservable().observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeContactName() {
        return contactName.asObservable().observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeSubtitle() {
        // Buffers subtitle values that arrive faster than the main thread takes them.
        return subtitle.asObservable().onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    public String getAvatarUrl() {
        return contactProvider.getAvatarUrl(contact);
    }

    public View.OnClickListener createSendClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                AnalyticsEvents.clickSendInContactProfile.track();
                // The recipient is the email subject's latest value at click time;
                // BehaviorSubject.getValue gives null if loadContact never ran.
                ModuleRegistry.getMessageModule().getAttachmentWriter()
                        .newBuilder(context)
                        .setRecipient(ContactProfilePresenter.this.email.getValue())
                        .send(0);
            }
        };
    }

    public void onSearchChanged(String query) {

    }

    /**
     * Unlike the other observe methods, this one emits on whichever thread calls loadContact.
     */
    public Observable<String> observeEmail() {
        return email.asObservable();
    }

    public Contact getContact() {
        return contact;
    }
}
