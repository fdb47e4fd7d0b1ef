/*
 * Runs the mail session against a GreenMail server started fresh on free ports for each test.
 * Sessions come from MailSessionFactory with the server's ports for the chosen protocol, and a
 * callback that records every valid or invalid report in validStates. The tests first deliver
 * messages through sendMessage over SMTP. They then read them back through fetchMessages and
 * fetchMessage, blocking on the Rx observables so that each step finishes before the next
 * assertion. They also compare how IMAP and POP3 differ in folders, in flags and in server-side
 * changes.
 */
package me.belrora.yoc.support.mailer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.mail.AuthenticationFailedException;

import me.belrora.yoc.support.util.MailSessionFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The mail jobs against GreenMail, once over IMAP and once over POP3 (sending is SMTP in both), in
 * Robolectric's class loader as in the app.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MailSessionTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> protocols() {
        // Each array is one constructor argument; the runner's name pattern shows it as the test
        // name.
        return Arrays.asList(new Object[]{"imap"}, new Object[]{"pop"});
    }

    private final String protocol;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalMailServer server;
    /**
     * Filled by the session's validity callback; the password test relies on it staying empty
     * after a good login.
     */
    private final List<Boolean> validStates = new ArrayList<>();

    public MailSessionTest(String protocol) {
        this.protocol = protocol;
    }

    @Before
    public void startServer() {
        // Free ports keep parallel or repeated runs from clashing with the fixed ports of start().
        server = LocalMailServer.startOnFreePorts();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private boolean imap() {
        return protocol.equals("imap");
    }

    private MailSession session(String password) {
        // The incoming port follows the protocol under test; SMTP is the same in both runs.
        MailAuthInfo authInfo = new MailAuthInfo(protocol, LocalMailServer.HOST, "none",
                imap() ? server.imapPort() : server.pop3Port(), LocalMailServer.HOST, server.smtpPort(), "none",
                "password", LocalMailServer.EMAIL, LocalMailServer.EMAIL, password, null, false);
        // A temporary folder under the rule holds the session's files, such as downloaded
        // attachments, and is removed after each test.
        return MailSessionFactory.INSTANCE.create(null, authInfo, tmp.getRoot().getPath(), validStates::add, null);
    }

    private static MailMessage mail(String subject) {
        MailMessage message = new MailMessage();
        message.setSubject(subject);
        message.setFrom(Collections.singletonList(new Participants("sender@example.com", "Sender")));
        message.setTo(Collections.singletonList(new Participants(LocalMailServer.EMAIL, "Demo")));
        MailBody body = new MailBody();
        body.setPlainText("plain " + subject);
        message.setBody(body);
        return message;
    }

    private static List<MailMessage> fetch(MailSession session, String folder, List<String> boundary, int count,
            boolean forNew) {
        // The boundary list is copied into a new ArrayList, so singletonList inputs reach the
        // session as a mutable list. toList collects every emitted message, and single() blocks
        // until the stream completes.
        return session.fetchMessages(folder, boundary == null ? null : new ArrayList<>(boundary), count, forNew, false)
                .toList().toBlocking().single();
    }

    private static List<String> subjects(List<MailMessage> messages) {
        List<String> subjects = new ArrayList<>();
        for (MailMessage message : messages) subjects.add(message.getSubject());
        return subjects;
    }

    @Test
    public void listsNewAndOlderPagesByUid() {
        MailSession session = session(LocalMailServer.PASSWORD);
        // Each send is awaited, so all five messages are in INBOX before the first fetch.
        for (int i = 1; i <= 5; i++) session.sendMessage(mail("m" + i)).toBlocking().single();

        List<MailMessage> all = fetch(session, "INBOX", null, 10, false);
        assertEquals(Arrays.asList("m1", "m2", "m3", "m4", "m5"), subjects(all));
        // With the uid of m3 as the boundary and forNew true, only newer messages come back: m4
        // and m5.
        assertEquals(Arrays.asList("m4", "m5"),
                subjects(fetch(session, "INBOX", Collections.singletonList(all.get(2).getUid()), 10, true)));
        // older than m4: both take the ones just before
        assertEquals(Arrays.asList("m2", "m3"),
                subjects(fetch(session, "INBOX", Collections.singletonList(all.get(3).getUid()), 2, false)));
    }

    @Test
    public void sentMailArrivesWholeWithBodiesAndAttachment() throws Exception {
        File file = tmp.newFile("report.txt");
        Files.write(file.toPath(), "attachment content".getBytes(StandardCharsets.UTF_8));
        MailMessage out = mail("with file");
        out.setMessageId("<id-1@example.com>");
        out.getMessageBody().setHtml("<b>html</b>");
        out.setAttachments(Collections.singletonList(
                new MailAttachment("report.txt", false, null, file.length(), file.getPath())));
        MailSession session = session(LocalMailServer.PASSWORD);
        session.sendMessage(out).toBlocking().single();

        // Only one message was sent, so index 0 of INBOX is it.
        String uid = fetch(session, "INBOX", null, 10, false).get(0).getUid();
        MailMessage in = session.fetchMessage("INBOX", uid, true, true, true, null, null);
        assertEquals(null, in.getErrorMessage());
        assertEquals("<id-1@example.com>", in.getMessageId());
        assertEquals("with file", in.getSubject());
        assertEquals("sender@example.com", in.getFrom().get(0).getEmail());
        assertEquals("plain with file", in.getMessageBody().getPlainText());
        assertEquals("<b>html</b>", in.getMessageBody().getHtml());
        MailAttachment attachment = in.getAttachments().get(0);
        assertEquals("report.txt", attachment.getName());
        // The attachment is written to a new file in the session's folder, not read from the
        // sender's original path; the content check below proves the bytes made the round trip.
        assertFalse(attachment.getFilePath().equals(file.getPath()));
        assertEquals("attachment content",
                new String(Files.readAllBytes(new File(attachment.getFilePath()).toPath()), StandardCharsets.UTF_8));
        // The raw string holds the full MIME source, headers included.
        assertTrue(session.getJMessageRawString("INBOX", uid).toBlocking().single().contains("Subject: with file"));
    }

    @Test
    public void markSeenDeleteAndTrashReachTheServer() {
        MailSession session = session(LocalMailServer.PASSWORD);
        for (String subject : Arrays.asList("a", "b", "c")) session.sendMessage(mail(subject)).toBlocking().single();
        List<MailMessage> all = fetch(session, "INBOX", null, 10, false);

        // lastOrDefault(null) waits for completion even if the observable emits nothing.
        session.markMessageSeen("INBOX", Collections.singletonList(all.get(0).getUid())).toBlocking().lastOrDefault(null);
        session.deleteMessages("INBOX", Collections.singletonList(all.get(1).getUid())).toBlocking().lastOrDefault(null);
        session.moveMessagesToTrash("INBOX", Collections.singletonList(all.get(2).getUid()), "Trash")
                .toBlocking().lastOrDefault(null);

        List<MailMessage> left = fetch(session, "INBOX", null, 10, false);
        // IMAP applies each change on the server: "b" is deleted, "c" moves to Trash, and only "a"
        // stays, now seen.
        if (imap()) {
            assertEquals(Collections.singletonList("a"), subjects(left));
            assertTrue(left.get(0).getSeen());
            assertEquals(Collections.singletonList("c"), subjects(fetch(session, "Trash", null, 10, false)));
        } else {
            // POP3 leaves the mailbox as it is; its messages always count as seen
            assertEquals(Arrays.asList("a", "b", "c"), subjects(left));
            // Index 1 is "b", which was never marked seen, yet it still reports seen.
            assertTrue(left.get(1).getSeen());
        }
    }

    @Test
    public void wrongPasswordFailsLoginAndMarksSourceInvalid() throws Exception {
        List<String> folders = session(LocalMailServer.PASSWORD).listFolderNames();
        // IMAP lists the mailboxes LocalMailServer created; POP3 exposes INBOX only.
        assertEquals(imap() ? Arrays.asList("INBOX", "Sent", "Trash") : Collections.singletonList("INBOX"), folders);
        assertTrue(validStates.isEmpty());
        try {
            session("wrong").listFolderNames();
            fail("login with a wrong password succeeded");
        } catch (AuthenticationFailedException expected) {
            // The failed login reports invalid exactly once, and the earlier good login reported
            // nothing.
            assertEquals(Collections.singletonList(false), validStates);
        }
    }
}
