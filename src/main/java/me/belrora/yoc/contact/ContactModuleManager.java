/*
 * Lazily builds one ContactProvider for the logged-in account and hands it, or list adapters built
 * on it, to callers under several names. The onEvent handlers tie the provider to app events. A
 * finished message load starts a contact sync. Contacts gathered from email are stored as given,
 * while contacts from chat are stored only when their email has no row yet. Logout drops the
 * provider, so the next request builds a fresh one for whatever account is then current.
 */
package me.belrora.yoc.contact;

import android.content.Context;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleManager;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.contact.ui.invitation.ContactInvitationAdapter;
import me.belrora.yoc.contact.ui.invitation.ContactListAdapter;
import me.belrora.yoc.support.db.DatabaseManager;

public class ContactModuleManager extends ModuleManager {

    private ContactProvider contactProvider;

    public ContactModuleManager(Application application) {
        super(application);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Synchronized so two threads asking at once share one provider. Building it runs the
     * provider's database load at once, which also fires ContactsSyncedEvent.
     */
    public synchronized ContactProvider getContactProvider() {
        if (contactProvider == null) {
            Account account = ModuleRegistry.getAccountModule().getAccount();
            contactProvider = new ContactProvider(
                    DatabaseManager.INSTANCE.getDaoSession(),
                    account, Services.getServerSdk(), getApplication());
        }
        return contactProvider;
    }

    /**
     * The adapter takes its account from AccountService rather than from the provider, and both
     * adapters share the same provider instance.
     */
    public ContactListAdapter createContactAdapter(Context context) {
        return new ContactListAdapter(context, R.layout.item_contact,
                getContactProvider(), AccountService.getInstance().getAccount());
    }
    public ContactInvitationAdapter createInvitationAdapter(Context context) {
        return new ContactInvitationAdapter(context, R.layout.item_contact_invitation,
                getContactProvider(), AccountService.getInstance().getAccount());
    }

    /** The provider and the adapters under the names their callers use. */
    public ContactProvider contactProvider() { return getContactProvider(); }
    public ContactProvider getContactRepository() { return getContactProvider(); }
    public ContactProvider getContacts() { return getContactProvider(); }
    public ContactProvider getAvatarResolver() { return getContactProvider(); }
    public ContactProvider getRepository() { return getContactProvider(); }
    public ContactListAdapter getContactListAdapter(Context context) { return createContactAdapter(context); }
    public ContactInvitationAdapter getContactInvitationAdapter(Context context) { return createInvitationAdapter(context); }

    public void onEvent(Events.MessageLoadCompletedEvent event) {
        // If a sync is already running, syncContacts returns at once, so repeated load events
        // don't stack up syncs.
        getContactProvider().syncContacts();
    }

    public void onEvent(Events.AccountLoggedOutEvent event) {
        // Only the reference is cleared, outside the lock that getContactProvider holds, so the
        // next call builds a provider with the then-current account.
        contactProvider = null;
    }

    public void onEvent(Events.ContactsFromEmailEvent event) {
        getContactProvider().saveContacts(event.getContacts());
    }

    public void onEvent(Events.ContactsFromChatEvent event) {
        getContactProvider().saveNewContacts(event.getContacts());
    }
}
