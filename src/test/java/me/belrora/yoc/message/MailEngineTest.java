/*
 * Runs the message module end to end against a local mail server. Before each test,
 * MailTestAccount logs an account in, and the tests then take the module's conversation and
 * message providers. Rx observables are forced to finish with toBlocking. The engine works on its
 * own threads, so effects that appear later on the server or in the local store are polled with
 * await. Server state is read through the account's second session (onServer, received) rather
 * than through the providers under test, so each assertion checks what really reached the server.
 */
package me.belrora.yoc.message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.message.attachment.ConversationProvider;
import me.belrora.yoc.message.attachment.MessageProvider;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.mailer.MailMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static me.belrora.yoc.message.MailTestAccount.await;
import static me.belrora.yoc.message.MailTestAccount.me;

/**
 * The mail engine of a logged-in account against GreenMail: the message module as the app builds
 * it (conversation grouping, body fetching, mark seen, delete, send, reply, forward, search,
 * folders), checked on the server through a second mail session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailEngineTest {
    /**
     * A fresh directory per test, used as the mail session's working path and for attachment
     * files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MailTestAccount account;
    /**
     * The three fields below are taken from ModuleRegistry only after the account exists, because
     * its constructor fires a logout event that drops modules left over from an earlier test's
     * account.
     */
    private MessageModuleManager module;
    private ConversationProvider conversations;
    private MessageProvider messages;

    @Before
    public void logIn() throws Exception {
        // Must come first: it starts the servers, logs in and sets up the database the module
        // reads.
        account = new MailTestAccount(tmp.getRoot());
        module = ModuleRegistry.getMessageModule();
        conversations = module.getSyncService();
        messages = module.getMessageService();
    }

    @After
    public void logOut() {
        // Runs even when a test fails, stopping the servers so the next test can start its own.
        account.logOut();
    }

    /**
     * Refreshes before every read, so the list reflects the server at that moment; single() fails
     * if the refresh emits no item or more than one, and first() takes only the list's first
     * emission.
     */
    private List<Conversation> inbox() {
        conversations.refreshO().toBlocking().single();
        return conversations.getConversationsO(null, ConversationProvider.NO_TAG).toBlocking().first();
    }

    /**
     * Matches on the exact subject of a conversation's last message, so once a reply arrives the
     * conversation is found by the reply's subject, not the original one.
     */
    private static Conversation withSubject(List<Conversation> list, String subject) {
        for (Conversation conversation : list) {
            if (subject.equals(conversation.getLastMessage().getSubject())) return conversation;
        }
        throw new AssertionError("no conversation " + subject + " in " + list.size());
    }

    @Test
    public void inboxGroupsDeliveredMailIntoConversationsAndFetchesBodies() throws Exception {
        account.deliver("alice@example.com", "Alice", "Lunch plans", "Shall we meet at noon?");
        account.deliver("bob@example.com", "Bob", "Quarterly report", "The numbers are in.");

        List<Conversation> inbox = inbox();
        // Two senders with two unrelated subjects give two conversations.
        assertEquals(2, inbox.size());
        final Conversation lunch = withSubject(inbox, "Lunch plans");
        assertEquals("Alice", lunch.getLastMessage().getSender().getName());
        assertEquals("Bob", withSubject(inbox, "Quarterly report").getLastMessage().getSender().getName());

        // The body is fetched after the list, so the message is reloaded until hasBody is true;
        // await then returns that message.
        Message fetched = await(() -> {
            Message message = messages.loadMessage(lunch.getLastMessageId());
            return message.hasBody() ? message : null;
        });
        assertEquals("Shall we meet at noon?", fetched.readPlainBody().trim());
        assertTrue(fetched.getSnippet(), fetched.getSnippet().startsWith("Shall we meet at noon?"));

        // an answer in the same thread joins the conversation instead of starting a new one
        account.deliver("alice@example.com", "Alice", "Re: Lunch plans", "Noon works.");
        // Still 2 after the third mail: it is found by its Re: subject yet holds both messages.
        inbox = inbox();
        assertEquals(2, inbox.size());
        assertEquals(2, withSubject(inbox, "Re: Lunch plans").getMessages().size());
    }

    @Test
    public void markingSeenAndDeletingReachTheServer() throws Exception {
        account.deliver("alice@example.com", "Alice", "Seen on the phone", "one");
        account.deliver("bob@example.com", "Bob", "Thrown away", "two");
        List<Conversation> inbox = inbox();

        // Both calls are made on the same listing; their effects reach the server independently
        // and are polled below.
        conversations.markAllSeen(withSubject(inbox, "Seen on the phone"));
        conversations.delete(withSubject(inbox, "Thrown away"));

        // Waits for both effects together: the inbox is down to one message, and that message
        // carries the seen flag.
        MailMessage seen = await(() -> {
            List<MailMessage> left = account.onServer("INBOX");
            return left.size() == 1 && left.get(0).getSeen() ? left.get(0) : null;
        });
        assertEquals("Seen on the phone", seen.getSubject());
        // onServer is called a second time only after the first call found the trash non-empty.
        assertEquals("Thrown away", await(() -> account.onServer("Trash").isEmpty() ? null : account.onServer("Trash").get(0)).getSubject());
        // The local list already shows one conversation without another refresh.
        assertEquals(1, conversations.getConversationsO(null, ConversationProvider.NO_TAG).toBlocking().first().size());
        // the deleted message is listed under the trash folder
        conversations.loadMoreO("", 3).toBlocking().last();
        // The load above is drained with last(), so the folder's list is read only after loading
        // has finished.
        assertEquals("Thrown away", conversations.getConversationsO(null, 3).toBlocking().first().get(0)
                .getLastMessage().getSubject());
    }

    @Test
    public void sentMailArrivesWithAttachmentAndSignatureAndIsListedUnderSent() throws Exception {
        File file = tmp.newFile("agenda.txt");
        Files.write(file.toPath(), "1. budget".getBytes(StandardCharsets.UTF_8));
        // Built by hand: the uid is the file name, and the path and size come from the file on
        // disk.
        Attachment attachment = new Attachment();
        attachment.setUid("agenda.txt");
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setFlagged(false);
        attachment.setSeen(true);

        // Addressed to the account itself through me(), so it arrives in the inbox that the
        // mailbox session reads.
        Message sent = messages.createMessage("Meeting", "See the agenda.", null, account.sourceId,
                me(), new ArrayList<Contact>(), new ArrayList<Contact>(),
                new ArrayList<>(Collections.singletonList(attachment)), false);

        // received waits until the server has taken a mail with this subject, then fetches it with
        // its bodies and attachments.
        MailMessage mail = account.received("Meeting");
        String html = mail.getMessageBody().getHtml();
        assertTrue(html, html.contains("See the agenda."));
        assertTrue(html, html.contains("Demo User"));  // the signature under the text
        assertEquals("agenda.txt", mail.getAttachments().get(0).getName());
        assertEquals("1. budget", new String(Files.readAllBytes(
                new File(mail.getAttachments().get(0).getFilePath()).toPath()), StandardCharsets.UTF_8));
        // The lambda yields null until the stored message reaches state 0; Integer.valueOf keeps
        // both sides of assertEquals boxed.
        assertEquals(Integer.valueOf(0), await(() -> messages.loadMessage(sent.getMessageId()).getState() == 0
                ? 0 : null));

        // folder switch: the sent folder lists the mail
        conversations.loadMoreO("", 2).toBlocking().last();
        assertEquals("Meeting", conversations.getConversationsO(null, 2).toBlocking().first().get(0)
                .getLastMessage().getSubject());
    }

    @Test
    public void aSendTheServerDoesNotTakeIsMarkedFailed() throws Exception {
        // Stopped before sending, so the send cannot connect.
        account.server.stop();
        // createMessage returns the stored message at once; its state changes later on the
        // engine's threads.
        Message sent = messages.createMessage("Offline", "Later.", null, account.sourceId, me(),
                new ArrayList<Contact>(), new ArrayList<Contact>(), new ArrayList<Attachment>(), false);
        // state 2 shows the row as failed and offers the resend sheet
        assertEquals(Integer.valueOf(2), await(() -> messages.loadMessage(sent.getMessageId()).getState() == 2
                ? 2 : null));
    }

    @Test
    public void replyAndForwardQuoteTheOriginalAndSearchFindsBySubject() throws Exception {
        account.deliver("alice@example.com", "Alice", "Budget draft", "Please check the numbers.");
        final Conversation budget = withSubject(inbox(), "Budget draft");
        final Message original = await(() -> {
            Message message = messages.loadMessage(budget.getLastMessageId());
            return message.hasBody() ? message : null;
        });

        // The reply goes to me(), so it lands back in the account's inbox.
        messages.createReply(original, "Looks fine.", me(),
                new ArrayList<Attachment>());
        MailMessage reply = account.received("Re: Budget draft");
        String replyHtml = reply.getMessageBody().getHtml();
        assertTrue(replyHtml, replyHtml.contains("Looks fine."));
        assertTrue(replyHtml, replyHtml.contains("Please check the numbers."));
        // The reply's In-Reply-To header carries the original's message id, which is what threads
        // the two.
        assertEquals(original.getMessageId(), reply.getInReplyTo());

        // The original and true are passed here, and the assertions below check that the sent body
        // quotes the original, including its sender's address.
        messages.createMessage("Fwd: Budget draft", "For you.", original, account.sourceId,
                me(), new ArrayList<Contact>(),
                new ArrayList<Contact>(), new ArrayList<Attachment>(), true);
        String forward = account.received("Fwd: Budget draft").getMessageBody().getHtml();
        assertTrue(forward, forward.contains("Please check the numbers."));
        assertTrue(forward, forward.contains("alice@example.com"));

        // The lowercase query must return hits whose subjects hold "Budget", so matching ignores
        // case; only at least one hit is required, not an exact count.
        List<Message> found = messages.searchMessages("budget").toBlocking().single();
        assertNotNull(found);
        assertTrue(found.size() >= 1);
        for (Message message : found) assertTrue(message.getSubject().contains("Budget"));
        // The module-level search must agree in count with the provider's observable search.
        assertEquals(found.size(), module.searchMessages("budget").size());
        assertTrue(messages.searchMessages("no such words").toBlocking().single().isEmpty());
    }
}
