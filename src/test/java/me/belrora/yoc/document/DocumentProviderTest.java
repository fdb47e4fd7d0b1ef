/*
 * Tests the document provider for an account logged in against a local mail server and a backend.
 * receiveAttachment writes a contact, a message and an attachment straight into the DAO session,
 * then fires EmailAttachmentsReceivedEvent, and that event is what makes the document. The tests
 * read the provider right after firing events, without waiting. They cover lookup by attachment,
 * search by file name and sender address, and removal. They also check that deleting messages
 * drops their documents and contact links, and that two chat-file events for one URL make a single
 * stored document. That document has two links and is downloaded from a local HTTP server.
 */
package me.belrora.yoc.document;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.contact.core.ContactProvider;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.DocumentContact;
import me.belrora.yoc.support.db.models.DocumentContactDao;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.util.FileUtils;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The document store after a login: attachments of received mail become documents linked to their
 * sender, which search finds by name and by address; chat files are linked and downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentProviderTest {

    static final String ALICE = "alice@example.com";

    private LocalMailServer mail;
    private BackendStandIn backend;
    private DaoSession session;
    private DocumentProvider documents;

    @Before
    public void logIn() throws Exception {
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        Account account = AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single();
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        // The session is kept so tests can insert rows and query DocumentContact links directly.
        session = DatabaseManager.INSTANCE.getDaoSession();
        // Downloads only when asked.
        Services.getPreferencesManager().getAppPreferences().putInt2("auto_download_attachment_type", 0);
        // Taken after the database is opened and the preference is written.
        documents = ModuleRegistry.getDocumentModule().getDocumentService();
    }

    @After
    public void stop() {
        backend.stop();
        mail.stop();
    }

    /** A mail from Alice carrying one attachment, as the mail fetch stores it. */
    private Attachment receiveAttachment(String name) {
        // The contact row gives the sender a name, which describeParticipants shows as "From
        // Alice".
        Contact alice = ContactProvider.fromEmail(ALICE);
        alice.setName("Alice");
        Contact.insertContact(session, alice);
        // The message id is built from the attachment name, so each call makes a separate message.
        Message message = new Message("<" + name + "@example.com>");
        message.setSenderEmail(ALICE);
        // This fixed sent date is the value the test later expects as the document date.
        message.setSentDate(1_700_000_000_000L);
        Message.save(session, message);
        Attachment attachment = new Attachment(null, name, 1234L, "INBOX", "/mail/" + name, false, 0, false, 0, null);
        // Ties the attachment to its message, which lets Message.delete reach the attachment's
        // document later.
        attachment.setMessageRecord(message);
        session.getAttachmentDao().insert(attachment);
        // Firing the event is the step that creates the document. The test looks the document up
        // right after this call, with no wait.
        Events.instance.fireEvent(new Events.EmailAttachmentsReceivedEvent(Collections.singletonList(attachment)));
        return attachment;
    }

    @Test
    public void receivedAttachmentsAreListedWithSenderAndFoundByNameOrAddress() {
        Attachment attachment = receiveAttachment("report.pdf");
        // The document is found by the row id that the DAO insert assigned to the attachment.
        Document document = documents.findByAttachmentId(attachment.getRowId());
        assertEquals("report.pdf", document.getName());
        assertEquals(1_700_000_000_000L, (long) document.getDate());
        assertEquals("From Alice", documents.describeParticipants(Application.getInstance(), document));

        // "repo" matches the start of the file name, "alice@ex" matches part of the sender
        // address, and "zzz" matches neither.
        assertEquals(Collections.singletonList(document), documents.searchDocuments("repo").toBlocking().single());
        assertEquals(Collections.singletonList(document), documents.searchDocuments("alice@ex").toBlocking().single());
        assertTrue(documents.searchDocuments("zzz").toBlocking().single().isEmpty());

        // After removal the document is gone from both the full list and search.
        assertTrue(documents.removeDocument(document).toBlocking().single());
        assertTrue(documents.loadDocuments(Collections.<Document>emptyList(), null).toBlocking().single().isEmpty());
        assertTrue(documents.searchDocuments("repo").toBlocking().single().isEmpty());
    }

    @Test
    public void deletingAMailDropsItsDocumentsAndTheLastOneEmptiesTheStore() {
        // A chat file is built by hand, and its URL is the remote key it is later looked up by.
        Document chatFile = new Document();
        chatFile.setName("notes.txt");
        chatFile.setType("chatDocument");
        chatFile.setUrl("https://files.example.com/notes.txt");
        chatFile.setCType(2);
        chatFile.setDate(1000L);
        chatFile.setRemoved(false);
        chatFile.setDownloaded(false);
        Events.instance.fireEvent(new Events.ChatFileReceivedEvent(chatFile, ALICE, Collections.<String>emptyList()));
        // The id is kept to check, after the mails are deleted, that the chat file's contact link
        // stays.
        Long chatFileId = documents.findByRemoteKey(chatFile.getUrl()).getId();
        Attachment report = receiveAttachment("report.pdf");
        Attachment photo = receiveAttachment("photo.png");
        // Deleting the report's message drops only that document. The photo, from another message,
        // is still found.
        Message.delete(session, report.getMessageRecord());
        assertTrue(documents.searchDocuments("report").toBlocking().single().isEmpty());
        assertEquals("photo.png", documents.findByAttachmentId(photo.getRowId()).getName());
        // the chat file keeps its sender
        assertEquals(1, DocumentContact.queryBuilder(session)
                .where(DocumentContactDao.Properties.documentId.eq(chatFileId)).list().size());

        // Once the last mail is deleted, the store lists nothing, chat file included, and no
        // DocumentContact rows remain.
        Message.delete(session, photo.getMessageRecord());
        assertTrue(documents.loadDocuments(Collections.<Document>emptyList(), null).toBlocking().single().isEmpty());
        assertTrue(DocumentContact.queryBuilder(session).list().isEmpty());
    }

    @Test
    public void chatFilesAreLinkedToTheStoredDocumentAndDownloadedIntoTheChatFolder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/f", exchange -> {
            // The body is 9 bytes, the same as the size set on each document and the file length
            // checked after download.
            byte[] body = "chat file".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.start();
        try {
            String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/f";
            // Two events carry the same URL with dates 1000 and 1001. The provider keeps one
            // document for that key but records a contact link for each event.
            for (int i = 0; i < 2; i++) {
                Document received = new Document();
                received.setName("notes.txt");
                received.setType("chatDocument");
                received.setUrl(url);
                received.setSize(9L);
                received.setCType(2);
                received.setDate(1000L + i);
                received.setRemoved(false);
                received.setDownloaded(false);
                Events.instance.fireEvent(new Events.ChatFileReceivedEvent(received, ALICE, Collections.<String>emptyList()));
            }
            Document stored = documents.findByRemoteKey(url);
            // The file path already points into the account's chat document folder before anything
            // is downloaded.
            assertEquals(FileUtils.INSTANCE.getCurrentAccountChatDocFolder(), new File(stored.getFilePath()).getParentFile());
            List<DocumentContact> links = DocumentContact.queryBuilder(session)
                    .where(DocumentContactDao.Properties.documentId.eq(stored.getId())).list();
            assertEquals(2, links.size());

            CountDownLatch done = new CountDownLatch(1);
            // The subscription is made before download starts, so the update sent when the
            // download ends is not missed.
            documents.documentUpdates().subscribe(d -> done.countDown());
            assertTrue(documents.download(stored));
            assertTrue(done.await(40, TimeUnit.SECONDS));
            // The downloaded flag is read from a fresh lookup, not from the stored object passed
            // to download.
            assertTrue(documents.findByRemoteKey(url).isDownloaded());
            assertEquals(9, new File(stored.getFilePath()).length());
        } finally {
            // Stops the HTTP server at once, without waiting for open exchanges.
            files.stop(0);
        }
    }
}
