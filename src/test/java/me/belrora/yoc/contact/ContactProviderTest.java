/*
 * Checks ContactProvider through the fields and helpers of LoggedInContacts: syncFromMail fills
 * the contact store, then the tests look contacts up by email, search them, split colleagues from
 * others, and rename, delete and invite through calls that block on their observables. The second
 * test checks the server kept those changes by wiping the local contact table, resetting the
 * last-sync time to zero and syncing a new ContactProvider from nothing.
 */
package me.belrora.yoc.contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.contact.ContactSearchKt;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The contact store: contacts synced with the backend stand-in by deltas, then searched, renamed,
 * deleted and invited.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest extends LoggedInContacts {

    @Test
    public void syncedContactsAreSearchedAndSplitIntoColleaguesAndOthers() throws Exception {
        syncFromMail();
        Contact alice = contacts.findContact(COLLEAGUE);
        assertEquals("Example Corp", alice.getCompany());
        assertEquals("Sales", alice.getDepartment());
        assertTrue(alice.getIsUser());
        assertTrue(ContactSearchKt.isColleague(alice));
        assertFalse(ContactSearchKt.isColleague(contacts.findContact(OTHER)));
        // Alice, Carol, Bob and the account's own address, to which the mail was sent.
        assertEquals(4, contacts.getContactsObservable().toBlocking().first().size());

        // "lic" matches inside a name, and only the colleague contact matches it.
        List<Contact> found = contacts.searchContacts("lic", false).toBlocking().single();
        assertEquals(Collections.singletonList(alice), found);
        // A query of only a space finds nothing.
        assertTrue(contacts.searchContacts(" ", false).toBlocking().single().isEmpty());
    }

    @Test
    public void renameDeleteAndInviteReachTheServer() throws Exception {
        syncFromMail();
        Contact alice = contacts.findContact(COLLEAGUE);
        assertTrue(contacts.renameContact(alice, "Ally").toBlocking().single());
        assertEquals("Ally", contacts.findContact(COLLEAGUE).getNickname());

        Contact bob = contacts.findContact(OTHER);
        // A deleted contact leaves the observed list but stays in the store with its delete flag
        // set.
        assertTrue(contacts.deleteContacts(Collections.singletonList(bob)).toBlocking().single());
        assertFalse(contacts.getContactsObservable().toBlocking().first().contains(bob));
        assertTrue(contacts.findContact(OTHER).getIsDelete());
        assertTrue(contacts.inviteContacts(Collections.singletonList(NEW_COLLEAGUE)).toBlocking().single());

        // A fresh install: the server hands back its contacts, with nickname and dates; Bob stays deleted.
        DatabaseManager.INSTANCE.getDaoSession().getContactDao().deleteAll();
        // With the last-sync time at 0 the next sync starts from the beginning instead of from the
        // last delta.
        Services.getPreferencesManager().getAccountPreferences(AccountService.getInstance().getAccountId())
                .putLong2("contactLastSynced", 0);
        // A new provider on the same DAO session, account and server SDK behaves like one on a
        // fresh install.
        ContactProvider fresh = new ContactProvider(DatabaseManager.INSTANCE.getDaoSession(),
                AccountService.getInstance().getAccount(), Services.getServerSdk(), Application.getInstance());
        sync(fresh::syncContacts);
        assertEquals("Ally", contacts.findContact(COLLEAGUE).getNickname());
        // A non-zero toUpdated shows the server's dates were stored on the resynced contact.
        assertNotEquals(0L, (long) contacts.findContact(COLLEAGUE).getToUpdated());
        assertNull(contacts.findContact(OTHER));
    }
}
