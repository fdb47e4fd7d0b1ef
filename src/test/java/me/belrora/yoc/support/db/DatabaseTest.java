/*
 * Exercises the account database directly through DatabaseHelper and the greenDAO-style
 * DaoMaster/DaoSession, with no manager in between. Each test opens "account.db" with the app's
 * migration list, so a new file is created at the latest schema, and closes it afterwards. The
 * tests cover the table set, a save, read and delete round trip for every entity, the contact and
 * attachment relations of a message, and a staged upgrade of a hand-built version-1 database,
 * whose progress callbacks and migrated rows are both checked.
 */
package me.belrora.yoc.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.belrora.yoc.support.db.migrations.MessageBodyMigration;
import me.belrora.yoc.support.db.migrations.Migration_1_2;
import me.belrora.yoc.support.db.migrations.Migration_2_3;
import me.belrora.yoc.support.db.migrations.Migrations;
import me.belrora.yoc.support.db.migrations.MigrationsKt;
import me.belrora.yoc.support.db.migrations.MigrationsListener;
import me.belrora.yoc.support.db.models.Attachment;
import me.belrora.yoc.support.db.models.AttachmentDao;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.ChatConversationDao;
import me.belrora.yoc.support.db.models.ChatDraft;
import me.belrora.yoc.support.db.models.ChatDraftDao;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.ChatMessageDao;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.ContactDao;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.ConversationDao;
import me.belrora.yoc.support.db.models.DaoMaster;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.DatabaseHelper;
import me.belrora.yoc.support.db.models.Document;
import me.belrora.yoc.support.db.models.DocumentAttachments;
import me.belrora.yoc.support.db.models.DocumentAttachmentsDao;
import me.belrora.yoc.support.db.models.DocumentContact;
import me.belrora.yoc.support.db.models.DocumentContactDao;
import me.belrora.yoc.support.db.models.DocumentDao;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageContact;
import me.belrora.yoc.support.db.models.MessageContactDao;
import me.belrora.yoc.support.db.models.MessageDao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Set in openFreshDatabase; the upgrade test needs it to place and open its own database file.
     */
    private Context context;
    /**
     * Kept so that tests can open extra sessions on the same connection, which read rows from the
     * table and not from an entity the first session already holds.
     */
    private DaoMaster master;
    private DaoSession session;

    @Before
    public void openFreshDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Opening with the migration list means a database with no file yet is created directly at
        // the current schema; the version is asserted in the first test.
        SQLiteDatabase db = new DatabaseHelper(context, "account.db", null, MigrationsKt.createMigrations()).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
    }

    @After
    public void closeDatabase() {
        // Closing through the session's database releases the same connection that
        // openFreshDatabase opened.
        session.getDatabase().close();
    }

    @Test
    public void freshAccountDatabaseHasSchemaSevenWithEveryTable() {
        SQLiteDatabase db = session.getDatabase();
        assertEquals(7, db.getVersion());
        List<String> tables = new ArrayList<>();
        // sqlite_master holds one row per schema object; filtering on type 'table' leaves out
        // indexes and views.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        // containsAll, not equals, so extra tables such as SQLite's or Android's own metadata
        // table, or helper tables from the migrations, do not fail the check; the list is printed
        // if it does fail.
        assertTrue(tables.toString(), tables.containsAll(Arrays.asList("ATTACHMENT", "CHAT_CONVERSATION", "CHAT_DRAFT",
                "CHAT_MESSAGE", "CONTACT", "CONVERSATION", "DOCUMENT", "DOCUMENT_ATTACHMENTS", "DOCUMENT_CONTACT",
                "MESSAGE", "MESSAGE_CONTACT")));
    }

    @Test
    public void everyEntityIsSavedReadBackByItsDaoAndDeleted() {
        Contact contact = new Contact("ann@example.org");
        contact.setName("Ann");
        contact.setNickname("annie");
        Contact.insertContact(session, contact);
        // The query matches on the nickname column alone, so this also shows the field was written
        // and not only the primary key.
        assertEquals("annie", session.getContactDao().queryBuilder().where(ContactDao.Properties.nickname.eq("annie")).unique().getNickname());
        session.getContactDao().delete(contact);
        assertNull(Contact.findContact(session, "ann@example.org"));

        Message message = new Message("m1");
        message.setSubject("Hello");
        message.setSentDate(5L);
        Message.save(session, message);
        assertEquals("Hello", session.getMessageDao().queryBuilder().where(MessageDao.Properties.sentDate.eq(5L)).unique().getSubject());
        message.setSubject("Changed");
        message.update();
        // Reading through a new session shows that update() reached the row; the first session
        // could still return its own in-memory entity.
        assertEquals("Changed", Message.findById(master.newSession(), "m1").getSubject());
        Message.delete(session, message);
        assertNull(Message.findById(master.newSession(), "m1"));

        // The id is null here and is set by the insert, which is why the load below uses
        // getConversationId() after inserting.
        Conversation conversation = new Conversation(null, false, "topic", 9L, false, "src", "m1");
        Conversation.insert(session, conversation);
        assertEquals("topic", Conversation.load(session, conversation.getConversationId()).getTopic());
        conversation.delete();
        // The count is by lastSentAt, which was set to 9 in the constructor, so zero rows proves
        // the row itself is gone.
        assertEquals(0, session.getConversationDao().queryBuilder().where(ConversationDao.Properties.lastSentAt.eq(9L)).count());

        Attachment attachment = new Attachment(null, "a.pdf", 10L, "3", "/files/a.pdf", false, 0, false, 0, "m1");
        Attachment.save(session, attachment);
        assertEquals("/files/a.pdf", session.getAttachmentDao().queryBuilder().where(AttachmentDao.Properties.messageKey.eq("m1")).unique().getPath());
        attachment.delete();
        // Counts all rows, so the test depends on the database starting with no attachments.
        assertEquals(0, Attachment.queryBuilder(session).count());

        Document document = new Document(null, "a.pdf", 10L, 1L, "/files/a.pdf", true, false, null, "application/pdf", 2, null, Document.TYPE_ATTACHMENT);
        Document.save(session, document);
        assertEquals("a.pdf", Document.queryBuilder(session).where(DocumentDao.Properties.filePath.eq("/files/a.pdf")).unique().getName());
        document.delete(session);
        assertEquals(0, Document.queryBuilder(session).count());

        DocumentContact documentContact = new DocumentContact("ann@example.org", 4L, DocumentContact.TYPE_FROM);
        DocumentContact.save(session, documentContact);
        assertEquals(DocumentContact.TYPE_FROM, DocumentContact.queryBuilder(session).where(DocumentContactDao.Properties.documentId.eq(4L)).unique().getType());
        // A bulk delete by query; it removes rows without going through the entity objects, and
        // the count below confirms the table is empty.
        DocumentContact.queryBuilder(session).where(DocumentContactDao.Properties.documentId.eq(4L)).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals(0, DocumentContact.queryBuilder(session).count());

        DocumentAttachments link = new DocumentAttachments(4L, 8L);
        DocumentAttachments.save(session, link);
        assertEquals(Long.valueOf(8L), DocumentAttachments.queryBuilder(session).where(DocumentAttachmentsDao.Properties.documentId.eq(4L)).unique().getAttachmentId());
        // With no where clause, the delete clears the whole link table.
        DocumentAttachments.queryBuilder(session).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals(0, DocumentAttachments.queryBuilder(session).count());

        MessageContact.saveAll(session, new MessageContact("m1", "ann@example.org", MessageContact.ROLE_TO, 0));
        assertEquals("ann@example.org", MessageContact.queryAll(session).where(MessageContactDao.Properties.messageId.eq("m1")).unique().getContactId());
        MessageContact.queryAll(session).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals(0, MessageContact.queryAll(session).count());

        // Member ids are stored as one comma-separated string, which is why the check after
        // deletion uses a LIKE pattern on part of it.
        ChatConversation chat = new ChatConversation("c1", "Team", null, 2, false, null, 1L, 3L, "ann@example.org,bob@example.org", "ann@example.org", false, false, null);
        ChatConversation.saveAll(session, chat);
        assertEquals("Team", ChatConversation.findById(session, "c1").getSubject());
        ChatConversation.deleteAll(session, chat);
        // Zero rows matching the second member's address shows the conversation row is gone, not
        // only detached from the session.
        assertEquals(0, session.getChatConversationDao().queryBuilder().where(ChatConversationDao.Properties.memberIdsProperty.like("%bob%")).count());

        ChatMessage chatMessage = new ChatMessage("cm1", 7L, "hi", null, "ann@example.org", 1, true, null, false, "c1");
        ChatMessage.insert(session, chatMessage);
        // The sender is resolved from the message's sender address, here the same address as the
        // contact used earlier.
        assertEquals("ann@example.org", chatMessage.resolveSender().getEmail());
        assertEquals("hi", ChatMessage.queryAll(session).where(ChatMessageDao.Properties.conversationId.eq("c1")).unique().getBody());
        chatMessage.delete();
        assertEquals(0, ChatMessage.queryAll(session).count());

        ChatDraft.save(session, new ChatDraft("c1", "draft"));
        assertEquals("draft", ChatDraft.queryAll(session).where(ChatDraftDao.Properties.conversationId.eq("c1")).unique().getText());
        // Only the conversation id is given, so removal is keyed on it and needs no draft text.
        ChatDraft.remove(session, new ChatDraft("c1"));
        assertEquals(0, ChatDraft.queryAll(session).count());
    }

    @Test
    public void messageReadsItsContactsAndAttachmentsThroughRelations() {
        // Deletes any contact rows for the three addresses first, so the contacts read back below
        // can only come from saving this message's relations.
        Contact.deleteContacts(session, new Contact("ann@example.org"), new Contact("bob@example.org"), new Contact("cy@example.org"));
        List<Attachment> attachments = Arrays.asList(
                new Attachment(null, "a.pdf", 10L, null, "/a.pdf", false, 0, false, 0, null),
                new Attachment(null, "b.png", 20L, null, "/b.png", false, 0, false, 1, null));
        Message message = new Message.MessageBuilder("m1")
                .setSubject("Hello")
                .setSenderEmail("ann@example.org")
                .addContact("ann@example.org", MessageContact.ROLE_FROM, 0)
                .addContact("bob@example.org", MessageContact.ROLE_TO, 0)
                .addContact("cy@example.org", MessageContact.ROLE_CC, 0)
                .setAttachments(attachments)
                .build();
        Message.save(session, message);
        // save stores the message row; saveRelations stores the contact links and attachments.
        // Without the second call, the getters below would find no related rows.
        Message.saveRelations(session, message);

        // A new session makes every relation load from the tables.
        Message loaded = Message.findById(master.newSession(), "m1");
        assertEquals("ann@example.org", loaded.getSender().getEmail());
        assertEquals("ann@example.org", loaded.getFromContacts().get(0).getEmail());
        assertEquals("bob@example.org", loaded.getToContacts().get(0).getEmail());
        assertEquals("cy@example.org", loaded.getCcContacts().get(0).getEmail());
        assertEquals(Arrays.asList("/a.pdf", "/b.png"), Arrays.asList(loaded.getAttachments().get(0).getPath(), loaded.getAttachments().get(1).getPath()));
        // The attachments were built with a null message key, so this shows saveRelations linked
        // each one back to the message.
        assertEquals("Hello", loaded.getAttachments().get(1).getMessageRecord().getSubject());
        // hasAttachments is never set directly in the builder, so a true value here comes from the
        // attachment list.
        assertTrue(loaded.getHasAttachments());
    }

    @Test
    public void migrationsUpgradeAnOldDatabaseInOrderAndReportProgress() {
        // Builds a version-1 style database by hand in a separate file, so the default account
        // database is not touched.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE CONTACT (EMAIL TEXT PRIMARY KEY, AVATAR_ID TEXT, COMPANY TEXT, DEPARTMENT TEXT, JOB_TITLE TEXT, PHONE TEXT, IS_USER INTEGER)");
        old.execSQL("CREATE TABLE MESSAGE_CONTACT (MESSAGE_ID TEXT, CONTACT_EMAIL TEXT)");
        old.execSQL("CREATE TABLE DOCUMENT_CONTACT (DOCUMENT_ID INTEGER, CONTACT_EMAIL TEXT)");
        old.execSQL("CREATE TABLE DOCUMENT (_id INTEGER PRIMARY KEY, NAME TEXT, SIZE LONG, DATE LONG, FILE_PATH TEXT, DOWNLOADED BOOLEAN, TYPE TEXT)");
        old.execSQL("CREATE TABLE MESSAGE (MESSAGE_ID TEXT PRIMARY KEY, UID TEXT, TYPE INTEGER, FOLDER TEXT, SIZE INTEGER, STATE INTEGER,"
                + " SUBJECT TEXT, EXTRACTED_SUBJECT TEXT, SNIPPET TEXT, TAG INTEGER, HAS_ATTACHMENTS INTEGER, SENDER_NAMES TEXT,"
                + " ERROR_MESSAGE TEXT, SOURCE_ID TEXT, SENT_DATE INTEGER, SEEN INTEGER, IS_BELRORA_SENT INTEGER,"
                + " MESSAGE_HTML_BODY_PROCESSED INTEGER, QUOTED_MESSAGE_ID TEXT, CONVERSATION_ID INTEGER, SENDER_EMAIL TEXT,"
                + " MESSAGE_HTML_BODY TEXT, MESSAGE_PLAIN_BODY TEXT)");
        // The mixed-case address is there to show the migration lowercases emails, both in CONTACT
        // and in MESSAGE_CONTACT.
        old.execSQL("INSERT INTO CONTACT (EMAIL) VALUES ('Ann@Example.org')");
        old.execSQL("INSERT INTO MESSAGE_CONTACT VALUES ('m1', 'Ann@Example.org')");
        old.execSQL("INSERT INTO DOCUMENT (NAME) VALUES ('a.pdf')");
        ContentValues values = new ContentValues();
        values.put("MESSAGE_ID", "m1");
        values.put("SUBJECT", "Hello");
        values.put("MESSAGE_HTML_BODY", "<p>hi</p>");
        old.insert("MESSAGE", null, values);
        // Version 1 makes DatabaseHelper run the upgrade path when the file is opened below.
        old.setVersion(1);
        old.close();

        final List<String> calls = new ArrayList<>();
        // The migrations are passed in mixed order; the checks below require all three to run,
        // with one progress step each.
        Migrations migrations = new Migrations(Arrays.asList(new MessageBodyMigration(), new Migration_2_3(), new Migration_1_2()));
        // Records callbacks as strings, so the order and the exact progress values can be compared
        // in a single assertion.
        migrations.setListener(new MigrationsListener() {
            @Override public void onStart() { calls.add("start"); }
            @Override public void onProgress(float progress) { calls.add("progress " + progress); }
            @Override public void onComplete() { calls.add("complete"); }
        });
        // getWritableDatabase() runs the upgrade synchronously, so every callback has fired by the
        // next line.
        SQLiteDatabase db = new DatabaseHelper(context, "old.db", null, migrations).getWritableDatabase();

        // Progress is the number of finished migrations divided by three, as a float: 1/3 prints
        // as 0.33333334, 2/3 as 0.6666667, and the last step as 1.0.
        assertEquals(Arrays.asList("start", "progress 0.33333334", "progress 0.6666667", "progress 1.0"), calls);
        assertEquals(7, db.getVersion());
        // Each of MESSAGE, CONTACT, MESSAGE_CONTACT and DOCUMENT holds one row, so the cross join
        // yields exactly one row. It only succeeds if the HTML body was moved into MESSAGE_BODY
        // and linked through BODY_ID.
        Cursor cursor = db.rawQuery("SELECT M.SUBJECT, B.MESSAGE_HTML_BODY, C.EMAIL, MC.CONTACT_EMAIL, D.REMOVED"
                + " FROM MESSAGE M JOIN MESSAGE_BODY B ON B._id = M.BODY_ID, CONTACT C, MESSAGE_CONTACT MC, DOCUMENT D", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Hello", cursor.getString(0));
        // The body now comes back as a blob of the original string's bytes, not as TEXT.
        assertArrayEquals("<p>hi</p>".getBytes(), cursor.getBlob(1));
        assertEquals("ann@example.org", cursor.getString(2));
        assertEquals("ann@example.org", cursor.getString(3));
        // DOCUMENT had no REMOVED column before; the upgraded row reads 0 for it.
        assertEquals(0, cursor.getInt(4));
        cursor.close();
        db.close();
    }
}
