package me.belrora.yoc.support.mailer;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;

/**
 * GreenMail (test scope) as this machine's IMAP, POP3 and SMTP server, on 127.0.0.1 with one user
 * whose mailbox has INBOX, Sent and Trash. start() uses the fixed ports below (for a person to type
 * in the app's server settings), startOnFreePorts() any free ones (for tests).
 */
public final class LocalMailServer {
    public static final String HOST = "127.0.0.1";
    public static final int SMTP_PORT = 3025;
    public static final int POP3_PORT = 3110;
    public static final int IMAP_PORT = 3143;
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "demo1234";

    private final GreenMail greenMail;

    private LocalMailServer(boolean freePorts) {
        // The app's JavaMail 1.5.2 lists its own handlers in META-INF/mailcap, which GreenMail's
        // Jakarta Activation would read first and fail on (no multipart structure over IMAP).
        MailcapCommandMap mailcap = new MailcapCommandMap();
        String[][] handlers = {{"text/plain", "text_plain"}, {"text/html", "text_html"}, {"text/xml", "text_xml"},
                {"multipart/*", "multipart_mixed"}, {"message/rfc822", "message_rfc822"}};
        for (String[] handler : handlers) {
            mailcap.addMailcap(handler[0] + ";; x-java-content-handler=org.eclipse.angus.mail.handlers." + handler[1]);
        }
        CommandMap.setDefaultCommandMap(mailcap);
        ServerSetup[] setups = {
                new ServerSetup(SMTP_PORT, HOST, ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(POP3_PORT, HOST, ServerSetup.PROTOCOL_POP3),
                new ServerSetup(IMAP_PORT, HOST, ServerSetup.PROTOCOL_IMAP)};
        greenMail = new GreenMail(freePorts ? ServerSetup.dynamicPort(setups) : setups);
        greenMail.start();
        GreenMailUser user = greenMail.setUser(EMAIL, EMAIL, PASSWORD);
        try {
            greenMail.getManagers().getImapHostManager().createMailbox(user, "Sent");
            greenMail.getManagers().getImapHostManager().createMailbox(user, "Trash");
        } catch (Exception e) {
            greenMail.stop();
            throw new IllegalStateException(e);
        }
    }

    public static LocalMailServer start() {
        return new LocalMailServer(false);
    }

    public static LocalMailServer startOnFreePorts() {
        return new LocalMailServer(true);
    }

    public int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    public int pop3Port() {
        return greenMail.getPop3().getPort();
    }

    public int imapPort() {
        return greenMail.getImap().getPort();
    }

    public GreenMail greenMail() {
        return greenMail;
    }

    /** One line for the launcher to print: where to log in, and as whom. */
    public String describe() {
        return "Mail server " + HOST + ": IMAP " + imapPort() + ", POP3 " + pop3Port() + ", SMTP " + smtpPort()
                + " (no SSL); user " + EMAIL + ", password " + PASSWORD;
    }

    public void stop() {
        greenMail.stop();
    }
}
