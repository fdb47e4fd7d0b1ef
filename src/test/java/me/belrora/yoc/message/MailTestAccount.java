package me.belrora.yoc.message;

import com.seldatra.mmn.message.model.ChatService;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.mailer.MailAuthInfo;
import me.belrora.yoc.support.mailer.MailBody;
import me.belrora.yoc.support.mailer.MailMessage;
import me.belrora.yoc.support.mailer.MailSession;
import me.belrora.yoc.support.mailer.Participants;
import me.belrora.yoc.support.util.MailSessionFactory;
import standin.backend.BackendStandIn;

/**
 * An account logged in as the login screen does it (the backend stand-in names GreenMail on this
 * machine as the mail server of its domain), with a second mail session (the "mailbox") through
 * which tests deliver mail and look at the server.
 */
final class MailTestAccount {
    final LocalMailServer server = LocalMailServer.startOnFreePorts();
    final BackendStandIn backend = BackendStandIn.start();
    final String sourceId;
    final MailSession mailbox;

    private final File tmp;

    MailTestAccount(File tmp) throws Exception {
        this.tmp = tmp;
        mailbox = session(LocalMailServer.EMAIL, LocalMailServer.PASSWORD);
        backend.putMailDomain("example.com",
                new BackendStandIn.MailServer("imap", "none", LocalMailServer.HOST, server.imapPort()),
                new BackendStandIn.MailServer("smtp", "none", LocalMailServer.HOST, server.smtpPort()));
        // the login logs out an account an earlier test left logged in
        AccountService.getInstance().login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
        AccountService.getInstance().updateAccountProfile$("Demo User", null, null, null, null, null).toBlocking().single();
        Account account = AccountService.getInstance().getAccount();
        sourceId = account.getEmailSources().get(0).getId();
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        // as the login screens do: the main screen's inbox tab lists the account's chats
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(account);
        // Background work of an earlier test's account, ending after its logout, may have rebuilt
        // the modules on that account's database; they are dropped as after a logout.
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(null));
    }

    private MailSession session(String email, String password) {
        return MailSessionFactory.INSTANCE.create(null, new MailAuthInfo("imap", LocalMailServer.HOST, "none",
                server.imapPort(), LocalMailServer.HOST, server.smtpPort(), "none", "password",
                email, email, password, null, false), tmp.getPath(), null, null);
    }

    /** The mailbox of another person on the same server. */
    MailSession someoneElse(String email) {
        server.greenMail().setUser(email, email, "secret");
        return session(email, "secret");
    }

    void logOut() {
        AccountService.getInstance().onAccountLogout(Application.getInstance());
        backend.stop();
        server.stop();
    }

    /** Someone else writes to the account's address. */
    void deliver(String from, String name, String subject, String text) {
        MailMessage mail = new MailMessage();
        mail.setSubject(subject);
        mail.setFrom(Collections.singletonList(new Participants(from, name)));
        mail.setTo(Collections.singletonList(new Participants(LocalMailServer.EMAIL, "Demo User")));
        MailBody body = new MailBody();
        body.setPlainText(text);
        mail.setBody(body);
        mailbox.sendMessage(mail).toBlocking().single();
    }

    /** The account's own address as the composer picks it. */
    static List<Contact> me() {
        return ModuleRegistry.getContactModule().getContactProvider()
                .getContactsByEmails(Collections.singletonList(LocalMailServer.EMAIL));
    }

    /** Retried as the app's refresh does: a fetch fails when the app expunges the folder meanwhile. */
    List<MailMessage> onServer(String folder) {
        return mailbox.fetchMessages(folder, null, 20, false, false).toList().retry(2).toBlocking().single();
    }

    /** Polls (running the main looper) until the value is there; the engine works on its own threads. */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The mail as it arrived in the account's inbox, with its bodies and attachments. */
    MailMessage received(final String subject) throws Exception {
        return received(mailbox, subject);
    }

    /** The same, in the given mailbox. */
    MailMessage received(MailSession box, final String subject) throws Exception {
        await(() -> {
            for (jakarta.mail.internet.MimeMessage mail : server.greenMail().getReceivedMessages()) {
                if (subject.equals(mail.getSubject())) return true;
            }
            return false;
        });
        for (MailMessage mail : box.fetchMessages("INBOX", null, 20, false, false).toList().toBlocking().single()) {
            if (subject.equals(mail.getSubject())) {
                return box.fetchMessage("INBOX", mail.getUid(), true, true, true, null, null);
            }
        }
        throw new AssertionError(subject + " not in the inbox");
    }
}
