/*
 * Gives contact tests a logged-in state against a local mail server and a backend. Before each
 * test it sends example.com mail to the local IMAP and SMTP ports. It logs in the colleague and
 * stores a profile with a company, then logs in the local mail account, opens that account's
 * database and takes the contact provider. Subclasses call sync or syncFromMail. sync registers
 * this object on the EventBus, runs the given action and blocks until onEvent counts down a fresh
 * latch. After each test the screens are closed and both servers stopped.
 */
package me.belrora.yoc.contact;

import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.Screens;


import org.junit.After;
import org.junit.Before;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import de.greenrobot.event.EventBus;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.account.model.Source;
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
    /**
     * Replaced by each sync call before it registers, so onEvent only counts down the latch of the
     * sync in progress.
     */
    private CountDownLatch synced;

    /** The screens a test built, closed after it. */
    final Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        MainThreadEvents.reset();
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        // Makes accounts at example.com log in through the local server's IMAP and SMTP ports.
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        // Creates the mailbox that the login below uses, with the address as login name.
        mail.greenMail().setUser(COLLEAGUE, COLLEAGUE, "alice1234");
        AccountService.getInstance().login$(COLLEAGUE, "alice1234", null, null, null).toBlocking().single();
        // The profile is saved for the colleague while that account is current, so the backend
        // holds the colleague's company before the second login.
        AccountService.getInstance().updateAccountProfile$("Alice", "Example Corp", "Sales", "Manager", null, null)
                .toBlocking().single();
        // The second login's account is the one whose database is opened, and it is the account
        // every test works in.
        Account account = AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single();
        // Opened before the contact provider is taken from the module registry.
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        contacts = ModuleRegistry.getContactModule().getContactProvider();
    }

    @After
    public void stop() {
        screens.closeAll();
        backend.stop();
        mail.stop();
    }

    /**
     * Reached through the EventBus only while sync has this object registered.
     */
    public void onEvent(Events.ContactsSyncedEvent event) {
        synced.countDown();
    }

    /** Runs a sync and waits until the provider has reloaded its list. */
    void sync(Runnable start) throws InterruptedException {
        synced = new CountDownLatch(1);
        EventBus.getDefault().register(this);
        try {
            start.run();
            // Fails the test if no sync event comes within 40 seconds. The finally block
            // unregisters even when this assertion fails, so a later sync starts unregistered.
            assertTrue(synced.await(40, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Mail from three contacts arrives on GreenMail, two of Alice's; loading the inbox brings the
     * contacts, and the end of the load (MessageLoadCompletedEvent) syncs them.
     */
    void syncFromMail() throws InterruptedException {
        ServerSetup smtp = mail.greenMail().getSmtp().getServerSetup();
        // Two mails come from the colleague with a display name, and one each from NEW_COLLEAGUE
        // and OTHER, all sent through the local SMTP setup to the logged-in address.
        GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, "Alice <" + COLLEAGUE + ">", "Quarterly figures", "hi", smtp);
        GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, "Alice <" + COLLEAGUE + ">", "Re: figures", "hi", smtp);
        GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, NEW_COLLEAGUE, "Hello", "hi", smtp);
        GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, OTHER, "Offer", "hi", smtp);
        // The first email source of the current account is used as the inbox.
        Source inbox = AccountService.getInstance().getAccount().getEmailSources().get(0);
        // The page load runs inside sync, so the call returns only after the contacts-synced event
        // that follows the load.
        sync(() -> ModuleRegistry.getMessageModule().getMessageService()
                .loadMessagePage(inbox, 1, null, 20).toList().toBlocking().single());
    }
}
