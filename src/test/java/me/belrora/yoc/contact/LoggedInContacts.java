package me.belrora.yoc.contact;

import org.junit.After;
import org.junit.Before;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertTrue;

/**
 * A login against the stand-ins (GreenMail, backend stand-in) with a colleague, Alice, who uses
 * the app and has her company in her profile; then mail brings contacts and the contacts sync.
 */
public abstract class LoggedInContacts {

    static final String COLLEAGUE = "alice@example.com";
    static final String NEW_COLLEAGUE = "carol@example.com";
    static final String OTHER = "bob@other.org";

    LocalMailServer mail;
    BackendStandIn backend;
    ContactProvider contacts;
    private CountDownLatch synced;

    @Before
    public void logIn() throws Exception {
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        mail.greenMail().setUser(COLLEAGUE, COLLEAGUE, "alice1234");
        AccountService.getInstance().login$(COLLEAGUE, "alice1234", null, null, null).toBlocking().single();
        AccountService.getInstance().updateAccountProfile$("Alice", "Example Corp", "Sales", "Manager", null, null)
                .toBlocking().single();
        Account account = AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single();
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        contacts = ModuleRegistry.getContactModule().getContactProvider();
    }

    @After
    public void stop() {
        backend.stop();
        mail.stop();
    }

    public void onEvent(Events.ContactsSyncedEvent event) {
        synced.countDown();
    }

    /** Runs a sync and waits until the provider has reloaded its list. */
    void sync(Runnable start) throws InterruptedException {
        synced = new CountDownLatch(1);
        EventBus.getDefault().register(this);
        try {
            start.run();
            assertTrue(synced.await(10, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Mail brings three contacts, two mails sent to Alice; the end of the mail load syncs them. */
    void syncFromMail() throws InterruptedException {
        Contact alice = ContactProvider.fromEmail(COLLEAGUE);
        alice.setName("Alice");
        alice.setStatus(2);
        Events.instance.fireEvent(new Events.ContactsFromEmailEvent(Arrays.asList(alice,
                ContactProvider.fromEmail(NEW_COLLEAGUE), ContactProvider.fromEmail(OTHER))));
        sync(() -> Events.instance.fireEvent(new Events.MessageLoadCompletedEvent()));
    }
}
