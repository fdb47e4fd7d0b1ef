/*
 * Drives the mail screens under Robolectric against a local mail server. Each test logs in through
 * MailTestAccount and builds its activities through Screens, which closes them afterwards. The
 * tests then click rows, buttons and menu items, and check both what the lists render and what
 * reached the server. Lists fill from background work, so rows are located by the text they
 * render: row polls until some adapter row contains every wanted string. Activities that a click
 * would start are not started by Robolectric. Each test reads the started intent from the shadow
 * and builds the next screen from it.
 */
package me.belrora.yoc.message;

import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.Screens;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import me.belrora.yoc.R;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.app.ui.view.TabItem;
import me.belrora.yoc.document.DocumentScreensTest;
import me.belrora.yoc.message.ui.MessageListActivity;
import me.belrora.yoc.message.ui.MessageSearchActivity;
import me.belrora.yoc.message.write.NewEmailMessageActivity;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageDao;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.mailer.MailMessage;
import me.belrora.yoc.support.mailer.MailSession;

import static me.belrora.yoc.message.MailTestAccount.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mail screens of a logged-in account against GreenMail: the inbox tab with its folder
 * switcher and selection mode, a conversation with its quick reply, the composer and the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MailScreensTest {
    /**
     * A fresh directory per test for mail session files and test files; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MailTestAccount account;
    /**
     * Set only by openInbox; the two fields stay null in tests that never open the main screen.
     */
    private MainActivity main;
    private ListView inboxList;

    /** The screens a test built, closed after it. */
    private final Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        // Cleared before the account is built, so events from an earlier test do not carry over
        // into this one.
        MainThreadEvents.reset();
        account = new MailTestAccount(tmp.getRoot());
    }

    @After
    public void logOut() {
        // Screens close while the account and servers still run, and only then is the account
        // logged out.
        screens.closeAll();
        account.logOut();
    }

    /** The main screen, which opens on its inbox tab. */
    private void openInbox() {
        // setup() takes the activity through create, start and resume, so the inbox list is
        // attached by the next line.
        main = screens.build(MainActivity.class).setup().get();
        inboxList = (ListView) main.findViewById(R.id.listView);
    }

    /**
     * The list may wrap its adapter to add headers or footers; the wrapped adapter counts only
     * data rows, which is why click adds the header count back.
     */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Every text of a view and its children, one line each. */
    private static String texts(View view) {
        // A TextView ends the recursion with its text and a newline; other leaf views add nothing,
        // and groups are walked depth-first in child order.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The position of the row showing all of the given texts. */
    private static int row(final ListView list, final String... wanted) throws Exception {
        // Builds a fresh view for each row on every poll, since getView gets no view to recycle,
        // and returns the first position matching every text; await tries 400 times, 100 ms apart.
        return await(() -> {
            for (int i = 0; i < items(list).getCount(); i++) {
                String row = texts(items(list).getView(i, null, list));
                boolean all = true;
                for (String text : wanted) all &= row.contains(text);
                if (all) return i;
            }
            return null;
        });
    }

    private static void click(ListView list, int position) {
        // row returns an adapter position, but performItemClick expects a list position that
        // counts headers, hence the offset.
        list.performItemClick(items(list).getView(position, null, list), position + list.getHeaderViewsCount(), 0);
    }

    /** Picks a row of the folder switcher in the inbox's title. */
    private void switchFolder(String name) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.toolBarMenu);
        // The click goes to the row view built by getView, so it runs that row's own click
        // listener rather than the list's item listener.
        items(menu).getView(row(menu, name), null, menu).performClick();
    }

    private NewEmailMessageActivity compose(ArrayList<String> to) {
        // A new mail to the given addresses, with empty image and document id lists passed as the
        // composer's extras.
        Intent intent = new Intent(Application.getInstance(), NewEmailMessageActivity.class);
        intent.putExtra(NewEmailMessageActivity.TYPE, NewEmailMessageActivity.TYPE_NEW);
        intent.putExtra(NewEmailMessageActivity.SEND_TO_LIST, to);
        intent.putExtra("ARGS_IMAGES_ID", new ArrayList<Long>());
        intent.putExtra("ARGS_DOCUMENTS_ID", new ArrayList<Long>());
        return screens.build(NewEmailMessageActivity.class, intent).setup().get();
    }

    private static void write(Activity composer, String subject, String body) {
        ((TextView) composer.findViewById(R.id.titleEditText)).setText(subject);
        ((TextView) composer.findViewById(R.id.contentEditText)).setText(body);
        // The write menu item is what sends, so each call tries to send the mail.
        shadowOf(composer).clickMenuItem(R.id.write);
    }

    @Test
    public void inboxListsConversationsOpensOneAndRepliesFromIt() throws Exception {
        // Sent from the account's own address, and found below by its subject and snippet.
        account.deliver(LocalMailServer.EMAIL, "Demo User", "Lunch plans", "Shall we meet at noon?");
        account.deliver("bob@example.com", "Bob", "Quarterly report", "The numbers are in.");
        openInbox();

        int lunch = row(inboxList, "Lunch plans", "Shall we meet at noon?");
        row(inboxList, "Bob", "Quarterly report", "The numbers are in.");
        // Exactly two rows, one per conversation.
        assertEquals(2, items(inboxList).getCount());

        click(inboxList, lunch);
        // The click only records an intent; the thread screen is built from that intent by hand.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
        MessageListActivity thread = screens.build(MessageListActivity.class, opened).setup().get();
        ListView messages = (ListView) thread.findViewById(R.id.listView);
        row(messages, "Shall we meet at noon?");

        // the quick reply under the conversation quotes the original
        ((TextView) thread.findViewById(R.id.reply_edit_text)).setText("Noon works.");
        // The quick reply is sent from the thread screen itself, without opening the composer.
        thread.findViewById(R.id.reply_send_button).performClick();
        MailMessage reply = account.received("Re: Lunch plans");
        assertTrue(reply.getMessageBody().getHtml().contains("Noon works."));
        assertTrue(reply.getMessageBody().getHtml().contains("Shall we meet at noon?"));
    }

    @Test
    public void inboxShowsTheNewestMailFirstAndLoadMoreBringsTheOldest() throws Exception {
        // Mails are appended straight into the server's inbox store instead of going through SMTP,
        // so each one gets a chosen date.
        GreenMail server = account.server.greenMail();
        MailFolder inbox = server.getManagers().getImapHostManager().getInbox(server.getUserManager().getUserByEmail(LocalMailServer.EMAIL));
        long now = System.currentTimeMillis();
        // Mail i is dated (40 − i) minutes before now: Mail 40 is the newest, and Mail 01, 39
        // minutes old, is the oldest.
        for (int i = 1; i <= 40; i++) {
            inbox.appendMessage(GreenMailUtil.createTextEmail(LocalMailServer.EMAIL, "alice@example.com", String.format("Mail %02d", i),
                    "text", server.getSmtp().getServerSetup()), new Flags(), new Date(now - (40 - i) * 60000L));
        }
        openInbox();
        // Newest first puts Mail 40 at row 0.
        assertEquals(0, row(inboxList, "Mail 40"));
        // The outer adapter still holds the footer, so its last position is the load-more row
        // whose title is clicked.
        ListAdapter withFooter = inboxList.getAdapter();
        withFooter.getView(withFooter.getCount() - 1, null, inboxList).findViewById(R.id.titleText).performClick();
        row(inboxList, "Mail 01");
    }

    @Test
    public void selectionMarksSeenAndDeletesAndFoldersListTrash() throws Exception {
        account.deliver("alice@example.com", "Alice", "Seen on the phone", "one");
        account.deliver("bob@example.com", "Bob", "Thrown away", "two");
        openInbox();
        // The selection mode's bar, holding the buttons for the selected rows.
        View section = main.findViewById(R.id.selectedSection);
        // The Inbox tab's unread badge, found by searching the whole window.
        TextView inboxCount = Screens.find(main.getWindow().getDecorView(), TabItem.class).getUnreadView();

        // the row is marked unread, and the Inbox tab counts both
        int seen = row(inboxList, "Seen on the phone", "one");
        // An unread row shows its unread marker.
        assertEquals(View.VISIBLE, items(inboxList).getView(seen, null, inboxList).findViewById(R.id.unread).getVisibility());
        await(() -> "2".equals(inboxCount.getText().toString()));
        // The long-click listener is called directly, with no view, to start selection mode on
        // this row.
        inboxList.getOnItemLongClickListener().onItemLongClick(inboxList, null, seen, 0);
        // The right button marks the selection seen, as the server check below shows.
        section.findViewById(R.id.rightView).performClick();
        // Polls until the first message the server lists carries the seen flag.
        await(() -> account.onServer("INBOX").get(0).getSeen() ? true : null);
        // The badge drops from 2 to 1 once the row is seen.
        await(() -> "1".equals(inboxCount.getText().toString()));

        int thrown = row(inboxList, "Thrown away");
        inboxList.getOnItemLongClickListener().onItemLongClick(inboxList, null, thrown, 0);
        // The left button deletes the selection; the mail is then looked for in the server's
        // Trash.
        section.findViewById(R.id.leftView).performClick();
        assertEquals("Thrown away", await(() -> account.onServer("Trash").isEmpty() ? null
                : account.onServer("Trash").get(0)).getSubject());
        // The inbox list shrinks to the one remaining row.
        await(() -> items(inboxList).getCount() == 1);
        // fetching its body (the row's snippet) left it unseen on the server
        assertFalse(account.onServer("Trash").get(0).getSeen());

        // The folder is picked by its displayed name, taken from the same string resource the
        // switcher shows.
        switchFolder(main.getString(R.string.deleted));
        row(inboxList, "Thrown away");
    }

    @Test
    public void composerSendsWithAttachmentAndSignatureRefusesNoRecipientAndSentIsListed() throws Exception {
        File file = tmp.newFile("agenda.txt");
        Files.write(file.toPath(), "1. budget".getBytes(StandardCharsets.UTF_8));
        // The text file is registered through the document service, which returns the id the
        // picker result passes on.
        Long document = ModuleRegistry.getDocumentModule().getDocumentService().addFile(file.getPath());
        // and a picture of the phone's gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // The picture goes through the MediaStore provider, and its bytes are written into the new
        // entry below.
        Uri gallery = Application.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = Application.getInstance().getContentResolver().openOutputStream(gallery)) {
            out.write(DocumentScreensTest.PNG);
        }

        // to someone else: a mail to oneself comes back into the inbox under the same id
        MailSession bob = account.someoneElse("bob@example.com");
        // Addressed to the other mailbox made above, not to the account itself.
        NewEmailMessageActivity composer = compose(new ArrayList<>(Collections.singletonList("bob@example.com")));
        // Stands in for the attachment picker: both id lists reach the composer's fragment through
        // onActivityResult with request code 100 and RESULT_OK.
        Bundle picked = new Bundle();
        picked.putSerializable("ARGS_IMAGES_ID", new ArrayList<>(Collections.singletonList(ContentUris.parseId(gallery))));
        picked.putSerializable("ARGS_DOCUMENTS_ID", new ArrayList<>(Collections.singletonList(document)));
        composer.getSupportFragmentManager().findFragmentByTag(NewEmailMessageActivity.FRAGMENT_TAG)
                .onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("ARGS_SELECT_ATTACHMENT_DATA", picked));
        write(composer, "Meeting", "See the agenda.");

        // Read from the other person's mailbox.
        MailMessage mail = account.received(bob, "Meeting");
        assertTrue(mail.getMessageBody().getHtml().contains("See the agenda."));
        assertTrue(mail.getMessageBody().getHtml().contains("Demo User"));  // the signature
        assertEquals(2, mail.getAttachments().size());  // the picture, then the document
        // The second attachment's file holds exactly the document's bytes.
        assertEquals("1. budget", new String(Files.readAllBytes(
                new File(mail.getAttachments().get(1).getFilePath()).toPath()), StandardCharsets.UTF_8));

        // without a recipient the composer does not send (its toast shows 2 s after the last one)
        Thread.sleep(2000);
        // Opened with an empty recipient list.
        NewEmailMessageActivity empty = compose(new ArrayList<String>());
        write(empty, "Nobody", "Is this sent?");
        // The latest toast must be the composer's tip, which proves no send took place.
        assertEquals(empty.getString(R.string.message_write_send_no_subject_content_tip), ShadowToast.getTextOfLatestToast());
        // Nothing with that subject was stored either.
        assertTrue(ModuleRegistry.getMessageModule().getMessageService().searchMessages("Nobody").toBlocking().single().isEmpty());

        openInbox();
        // The Sent folder lists the mail, with "Me" shown on the row.
        switchFolder(main.getString(R.string.sent));
        row(inboxList, "Me", "Meeting");
    }

    @Test
    public void aComposerLeftAfterAnInterruptedFilePermissionRequestKeepsItsDraft() throws Exception {
        NewEmailMessageActivity composer = compose(new ArrayList<>(Collections.singletonList("bob@example.com")));
        ((TextView) composer.findViewById(R.id.titleEditText)).setText("Unfinished");
        // Tapping add-file first asks for a permission, with request code 200.
        composer.findViewById(R.id.addFileLayout).performClick();
        assertEquals(200, shadowOf(composer).getLastRequestedPermission().requestCode);
        // Removes the intent that the permission request queued.
        shadowOf(composer).getNextStartedActivity();  // the system's permission prompt
        // an interrupted request comes back with no results: nothing was granted
        composer.onRequestPermissionsResult(200, new String[0], new int[0]);
        // With empty results the composer starts nothing more.
        assertNull(shadowOf(composer).getNextStartedActivity());
        // Closing the screens here must leave exactly one stored message with this subject: the
        // draft kept, with no duplicate.
        screens.closeAll();
        assertEquals(1, Message.queryBuilder(DatabaseManager.INSTANCE.getDaoSession())
                .where(MessageDao.Properties.subject.eq("Unfinished")).count());
    }

    @Test
    public void aFileSharedBeforeStorageAccessIsGrantedIsReadOnceItIs() throws Exception {
        File file = tmp.newFile("minutes.txt");
        DocumentProvider documents = ModuleRegistry.getDocumentModule().getDocumentService();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Opened by a share intent before storage access is granted, so the shared file is not yet
        // stored.
        NewEmailMessageActivity first = screens.build(NewEmailMessageActivity.class, share).setup().get();
        assertNull(documents.findByPath(file.getPath()));

        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        first.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant, this composer finishes.
        assertTrue(first.isFinishing());
        Intent again;
        // Skips started intents until one targets the composer; an intent with no component is
        // compared as null.
        do {
            again = shadowOf(first).getNextStartedActivity();
        } while (!NewEmailMessageActivity.class.getName().equals(again.getComponent() == null ? null : again.getComponent().getClassName()));
        // Building the composer again from that intent is what stores the shared file.
        screens.build(NewEmailMessageActivity.class, again).setup();
        assertNotNull(documents.findByPath(file.getPath()));
    }

    @Test
    public void forwardFromTheMessageSheetQuotesTheOriginal() throws Exception {
        // The line break in this text must come out as <br> in the forwarded HTML, as the last
        // assertion checks.
        account.deliver("alice@example.com", "Alice", "Budget draft", "Please check the numbers.\nThanks, Alice");
        MailSession bob = account.someoneElse("bob@example.com");
        openInbox();
        click(inboxList, row(inboxList, "Budget draft"));
        MessageListActivity thread = screens.build(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) thread.findViewById(R.id.listView);
        // The row's more button opens the sheet as a dialog.
        items(messages).getView(row(messages, "Please check the numbers."), null, messages).findViewById(R.id.moreMenu).performClick();

        // The first list inside the newest dialog, found depth-first.
        AbsListView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The sheet's items are MenuItems; polls until the forward item is listed, then returns
        // its position.
        int forward = await(() -> {
            for (int i = 0; i < sheet.getCount(); i++) {
                if (((MenuItem) sheet.getItemAtPosition(i)).getItemId() == R.id.forward) return i;
            }
            return null;
        });
        sheet.performItemClick(sheet.getChildAt(forward), forward, 0);
        // The forward composer is built from the intent that the thread screen started.
        NewEmailMessageActivity composer = screens.build(NewEmailMessageActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        // the composer opened the recipient picker, as a forward has no recipient
        composer.getSupportFragmentManager().findFragmentByTag(NewEmailMessageActivity.FRAGMENT_TAG).onActivityResult(1,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("ARG_SELECTED_EMAILS",
                        new ArrayList<>(Collections.singletonList("bob@example.com"))));
        ((TextView) composer.findViewById(R.id.contentEditText)).setText("For you.");
        // Sends after the recipient and text have been set.
        shadowOf(composer).clickMenuItem(R.id.write);

        String html = account.received(bob, "Fwd: Budget draft").getMessageBody().getHtml();
        // The body must hold the new text, the quoted original with its line break, and the
        // original sender's address.
        assertTrue(html, html.contains("For you.") && html.contains("Please check the numbers.<br>Thanks, Alice") && html.contains("alice@example.com"));
    }

    /**
     * Depth-first: returns the first AbsListView in the view tree, or null if there is none.
     */
    private static AbsListView find(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void searchFindsMessagesBySubject() throws Exception {
        account.deliver("alice@example.com", "Alice", "Budget draft", "Please check the numbers.");
        account.deliver("bob@example.com", "Bob", "Holiday photos", "Attached.");
        openInbox();
        row(inboxList, "Budget draft");

        // A separate screen; setting the search text alone has to produce results, which row waits
        // for.
        MessageSearchActivity search = screens.build(MessageSearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.search_text)).setText("budget");
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        row(results, "Budget draft");
        // Only the one matching mail, not the other delivered one.
        assertEquals(1, items(results).getCount());

        // a result whose mail is gone by the time it is opened shows an empty thread
        MessageListActivity gone = screens.build(MessageListActivity.class, new Intent(Application.getInstance(),
                MessageListActivity.class).putExtra("messageId", "<gone@example.com>")).setup().get();
        // An id with no stored mail opens a thread with zero rows.
        assertEquals(0, items((ListView) gone.findViewById(R.id.listView)).getCount());
    }
}
