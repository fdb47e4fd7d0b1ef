// Part of the backend stand-in (see BackendStandIn): checks a mail account's password by logging
// in to its incoming mail server (IMAP or POP3, plain, STARTTLS or TLS), as the real backend does
// before it accepts a source. The stand-in trusts any certificate of these servers.
package standin.backend;

import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

final class MailLogin {

    enum Result { OK, AUTH_FAILED, SERVER_DOWN }

    private MailLogin() {
    }

    static Result check(BackendStandIn.MailServer in, String user, String password) {
        String protocol = in.protocol.startsWith("imap") ? "imap" : "pop3";
        if ("tls".equals(in.secure) || in.protocol.endsWith("s")) {
            protocol += "s";
        }
        Properties props = new Properties();
        // Another mail library on the class path (GreenMail's, in tests) may name its own pop3 stores.
        props.setProperty("mail.pop3.class", POP3Store.class.getName());
        props.setProperty("mail.pop3s.class", POP3SSLStore.class.getName());
        props.setProperty("mail." + protocol + ".connectiontimeout", "5000");
        props.setProperty("mail." + protocol + ".timeout", "10000");
        props.setProperty("mail." + protocol + ".ssl.trust", "*");
        if ("starttls".equals(in.secure)) {
            props.setProperty("mail." + protocol + ".starttls.enable", "true");
            props.setProperty("mail." + protocol + ".starttls.required", "true");
        }
        try {
            Store store = Session.getInstance(props).getStore(protocol);
            store.connect(in.host, in.port, user, password);
            store.close();
            return Result.OK;
        } catch (AuthenticationFailedException e) {
            return Result.AUTH_FAILED;
        } catch (MessagingException e) {
            return Result.SERVER_DOWN;
        }
    }
}
