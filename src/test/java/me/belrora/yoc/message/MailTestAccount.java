package me.belrora.yoc.message;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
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

/**
 * A logged-in account whose one IMAP/SMTP source is GreenMail on this machine, with a second mail
 * session (the "mailbox") through which tests deliver mail and look at the server.
 */
final class MailTestAccount {
    static final String SOURCE_ID = "source-1";

    final LocalMailServer server = LocalMailServer.startOnFreePorts();
    final MailSession mailbox;

    MailTestAccount(File tmp) {
        mailbox = MailSessionFactory.INSTANCE.create(null, new MailAuthInfo("imap", LocalMailServer.HOST, "none",
                server.imapPort(), LocalMailServer.HOST, server.smtpPort(), "none", "password",
                LocalMailServer.EMAIL, LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, false),
                tmp.getPath(), null, null);

        Account account = new Account();
        account.setId("account-1");
        account.setAccessToken("token-1");
        account.setMainMsgSrcId(SOURCE_ID);
        Account.Profile profile = new Account.Profile();
        profile.setName("Demo User");
        account.setProfile(profile);
        Source source = new Source();
        source.setId(SOURCE_ID);
        source.setName(LocalMailServer.EMAIL);
        source.setType(1);
        Source.Auth auth = new Source.Auth();
        auth.setType("password");
        auth.setName(LocalMailServer.EMAIL);
        auth.setPassword(LocalMailServer.PASSWORD);
        source.setAuth(auth);
        Source.Endpoint endpoint = new Source.Endpoint();
        endpoint.setIn(endpoint("imap", server.imapPort()));
        endpoint.setOut(endpoint("smtp", server.smtpPort()));
        source.setEndpoint(endpoint);
        Map<Integer, String> folders = new HashMap<>();
        folders.put(1, "INBOX");
        folders.put(2, "Sent");
        folders.put(3, "Trash");
        source.setTagFolderMap(folders);
        account.setSources(new ArrayList<>(Collections.singletonList(source)));
        AccountService.getInstance().saveAccount(account);
        DatabaseManager.INSTANCE.init(Application.getInstance(), AccountService.getInstance().getAccount());
        // Background work of an earlier test's account, ending after its logout, may have rebuilt
        // the modules on that account's database; they are dropped as after a logout.
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(null));
    }

    void logOut() {
        AccountService.getInstance().onAccountLogout(Application.getInstance());
        server.stop();
    }

    private Source.EndpointInfo endpoint(String protocol, int port) {
        Source.EndpointInfo info = new Source.EndpointInfo();
        info.protocol = protocol;
        info.host = LocalMailServer.HOST;
        info.port = port;
        info.secure = "none";
        return info;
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

    List<MailMessage> onServer(String folder) {
        return mailbox.fetchMessages(folder, null, 20, false, false).toList().toBlocking().single();
    }

    /** Polls (running the main looper) until the value is there; the engine works on its own threads. */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The mail as it arrived in the account's inbox, with its bodies and attachments. */
    MailMessage received(final String subject) throws Exception {
        await(() -> {
            for (jakarta.mail.internet.MimeMessage mail : server.greenMail().getReceivedMessages()) {
                if (subject.equals(mail.getSubject())) return true;
            }
            return false;
        });
        for (MailMessage mail : onServer("INBOX")) {
            if (subject.equals(mail.getSubject())) {
                return mailbox.fetchMessage("INBOX", mail.getUid(), true, true, true, null, null);
            }
        }
        throw new AssertionError(subject + " not in the inbox");
    }
}
