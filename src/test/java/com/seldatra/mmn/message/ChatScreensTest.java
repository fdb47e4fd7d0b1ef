/*
 * Runs the chat screens end to end after a real login. A GreenMail server stands behind the
 * backend helper for the mail domain, and the in-process SendBird channels act as the chat server.
 * Each test creates chats through ChatConversationService or through the mail-thread and
 * contact-profile flows. It then builds activities with Robolectric and hands them clicks or
 * activity results. Outcomes are checked on three sides: on the server channel (members, name,
 * last message as JSON), in the local conversation store, and in the texts the views show.
 * Activities built through screens are closed after each test before the servers stop.
 */
package com.seldatra.mmn.message;

import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.Screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.seldatra.mmn.R;
import com.seldatra.mmn.cloudstorage.CloudStorageScreensTest;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.cloudstorage.ui.CloudStorageActivity;
import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ui.ChatContactSelectTabsActivity;
import com.seldatra.mmn.message.ui.ChatEmailData;
import com.seldatra.mmn.message.ui.ChatEmailPreviewActivity;
import com.seldatra.mmn.message.ui.ChatFileSelectActivity;
import com.seldatra.mmn.message.ui.ChatSearchActivity;
import com.seldatra.mmn.message.ui.ConversationActivity;
import com.seldatra.mmn.message.ui.GroupChatSettingsActivity;
import com.seldatra.mmn.message.ui.GroupChatNameEditActivity;
import com.seldatra.mmn.message.ui.GroupChatNameEditFragment;
import com.seldatra.mmn.message.ui.GroupMembersActivity;
import com.seldatra.mmn.message.ui.ContactSelectActivity;
import com.seldatra.mmn.message.ui.ContactSelectFragment;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.UserMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.contact.ui.ContactProfileActivity;
import me.belrora.yoc.message.ui.MessageListActivity;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.document.store.DocumentProvider;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.Contact;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.Message;
import me.belrora.yoc.support.db.models.MessageDao;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;
import standin.cloud.CloudApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.seldatra.mmn.message.ChatTestKit.await;
import static com.seldatra.mmn.message.ChatTestKit.chatId;
import static com.seldatra.mmn.message.ChatTestKit.idle;
import static com.seldatra.mmn.message.ChatTestKit.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screens after a login (GreenMail behind the backend stand-in), with the SendBird
 * stand-in as chat server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatTestKit.FreshApplication.class)
public class ChatScreensTest {

    /**
     * ME is the mail server's own account, so the login and the mails GreenMail delivers concern
     * the same user.
     */
    private static final String ME = LocalMailServer.EMAIL;
    private static final String FRIEND = "friend@example.com";
    private static final String PEER = "peer@example.com";
    private static final String NEWCOMER = "newcomer@example.com";

    private LocalMailServer mail;
    private BackendStandIn backend;
    private ChatConversationService conversations;
    /**
     * Activities built through this are closed in stopServers; tests that build with Robolectric
     * directly are not tracked here.
     */
    private final Screens screens = new Screens();

    @Before
    public void logIn() throws Exception {
        MainThreadEvents.reset();
        ChatTestKit.settleStartUpConnect();
        SendBird.resetForStandIn();
        // The mail server listens on free ports, and the backend maps example.com to its IMAP and
        // SMTP ports. Login then reaches this local server.
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        // Backend and test derive chat user ids from emails with the same function, so memberIds
        // can be compared with chatId(...) values.
        backend.setChatUserIds(ChatTestKit::chatId);
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The login blocks until the account arrives; DatabaseManager must be initialised with it
        // before its DaoSession is handed to ChatService.
        Account account = AccountService.getInstance().login$(ME, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
        DatabaseManager.INSTANCE.init(app, account);
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(account);
        // Chats are created only after the connection is OPEN, since create() talks to the chat
        // server.
        waitFor(() -> SendBird.getConnectionState() == SendBird.ConnectionState.OPEN);
        conversations = ChatService.getConversationService();
    }

    @After
    public void stopServers() {
        // Screens are closed before the servers they may still be calling are stopped.
        screens.closeAll();
        backend.stop();
        mail.stop();
    }

    @Test
    public void textGoesOutBlankStaysAndTheReplyIsShown() {
        String url = create(FRIEND);
        ConversationActivity activity = open(url);
        EditText edit = (EditText) activity.findViewById(R.id.messageEdit);
        View send = activity.findViewById(R.id.sendButton);

        // A whitespace-only text must send nothing: idle() lets any queued send run before the
        // channel is checked for no last message.
        edit.setText("   ");
        send.performClick();
        idle();
        assertNull(GroupChannel.getChannelForStandIn(url).getLastMessage());

        edit.setText("hello");
        send.performClick();
        waitFor(() -> GroupChannel.getChannelForStandIn(url).getLastMessage() != null);
        assertEquals("hello", ((UserMessage) GroupChannel.getChannelForStandIn(url).getLastMessage()).getMessage());

        // The reply is injected on the server side, and the list must show it together with the
        // earlier "hello".
        GroupChannel.sendUserMessageForStandIn(url, chatId(FRIEND), "hi back", "");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messageList);
        waitFor(() -> shownTexts(list).contains("hi back"));
        assertTrue(shownTexts(list).contains("hello"));
    }

    @Test
    public void photoAndDocumentGoOutAsDownloadableLinks() throws Exception {
        String url = create(FRIEND);
        ConversationActivity activity = open(url);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);

        File photo = file("photo.jpg", "jpeg bytes");
        // The result hands the fragment a file URI; the upload must turn into a filelink JSON
        // message whose url serves the same bytes.
        fragment.onActivityResult(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        JsonNode image = waitForLink(url, 1);
        assertEquals("filelink", image.path("type").asText());
        assertEquals("image/jpeg", image.path("data").path("type").asText());
        assertEquals("jpeg bytes", download(image.path("data").path("url").asText()));

        // The document is first registered with the document service; its id, as a string, is what
        // the file result carries.
        long id = ModuleRegistry.getDocumentModule().getDocumentService().addFile(file("report.pdf", "pdf bytes").getPath());
        fragment.onActivityResult(3, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedFileIds", new ArrayList<>(Arrays.asList(String.valueOf(id)))));
        // Counting to 2 makes sure the document link, not the earlier image link, is the last
        // message being read.
        JsonNode document = waitForLink(url, 2);
        assertEquals("report.pdf", document.path("data").path("name").asText());
        assertEquals("pdf bytes", download(document.path("data").path("url").asText()));
    }

    @Test
    public void aFileOpensFromItsMessageAndAVoiceClipThatCannotBeOpenedLeavesTheChatOpen() throws Exception {
        String url = create(FRIEND);
        ConversationActivity activity = open(url);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.messageList);
        DocumentProvider documents = ModuleRegistry.getDocumentModule().getDocumentService();
        long id = documents.addFile(file("report.pdf", "pdf bytes").getPath());
        activity.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(3, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedFileIds", new ArrayList<>(Arrays.asList(String.valueOf(id)))));
        // The link url doubles as the document's remote key, which is how the download is found
        // below.
        String link = waitForLink(url, 1).path("data").path("url").asText();
        waitFor(() -> row(list, "report.pdf") != null);
        // the first tap fetches the file, the next one opens it
        row(list, "report.pdf").performClick();
        // The second tap may only happen after the file is stored locally, or it would start
        // another fetch instead of opening it.
        waitFor(() -> documents.findByRemoteKey(link) != null && documents.findByRemoteKey(link).isDownloaded());
        row(list, "report.pdf").performClick();
        idle();
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("report.pdf"));
        ShadowDialog.getLatestDialog().dismiss();

        String clip = "http://localhost/voice.amr";
        // Makes the media player fail on this url, so tapping the clip exercises the error path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unreachable"));
        // A voice clip message is built by hand in the same filelink JSON shape the app sends.
        GroupChannel.sendUserMessageForStandIn(url, chatId(FRIEND), "{\"type\":\"filelink\",\"data\":{\"size\":3,"
                + "\"name\":\"voice.amr\",\"type\":\"audio/amr\",\"url\":\"" + clip + "\"}}", "");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        // Row 1 is the voice clip, since the document message came first; the chat must not finish
        // when playback cannot start.
        list.getChildAt(1).performClick();
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chatIsStartedFromAContactsProfile() {
        ContactProfileActivity profile = Robolectric.buildActivity(ContactProfileActivity.class,
                new Intent().putExtra("email", FRIEND)).setup().get();
        profile.findViewById(R.id.sendMessage).performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The profile's send button starts the chat screen, and the url in that intent names a
        // two-member channel.
        String url = shadowOf(profile).getNextStartedActivity().getStringExtra("conversation_url");
        assertEquals(new HashSet<>(Arrays.asList(chatId(ME), chatId(FRIEND))), memberIds(url));
    }

    @Test
    public void groupFromAMailThreadIsRenamedExtendedAndLeft() throws Exception {
        // Three members: the sender of the mail, ME, and PEER from its recipients.
        String url = groupFromMailThread();
        assertEquals(new HashSet<>(Arrays.asList(chatId(ME), chatId(FRIEND), chatId(PEER))), memberIds(url));

        GroupChatNameEditActivity rename = Robolectric.buildActivity(GroupChatNameEditActivity.class, new Intent()
                .putExtra(GroupChatNameEditFragment.EXTRA_CHAT_URL, url)).setup().get();
        ((EditText) rename.findViewById(R.id.chat_name_view)).setText("Team");
        // The confirm menu item is fed to the fragment directly; the new name must reach the
        // server first, then the local subject.
        rename.getSupportFragmentManager().findFragmentById(R.id.content).onOptionsItemSelected(new RoboMenuItem(R.id.confirm));
        waitFor(() -> "Team".equals(GroupChannel.getChannelForStandIn(url).getName()));
        waitFor(() -> "Team".equals(conversations.findConversation(url, true).getSubject()));

        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, new Intent()
                .putExtra(GroupMembersActivity.EXTRA_CONVERSATION_URL, url)).setup().get();
        // Picker result with NEWCOMER's email: the channel grows from 3 to 4 members and the local
        // participants follow.
        members.getSupportFragmentManager().findFragmentById(R.id.content).onActivityResult(1024, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS, new ArrayList<>(Arrays.asList(NEWCOMER))));
        waitFor(() -> GroupChannel.getChannelForStandIn(url).getMemberCount() == 4);
        waitFor(() -> conversations.findConversation(url, true).getParticipantEmails().contains(NEWCOMER));

        GroupChatSettingsActivity settings = Robolectric.buildActivity(GroupChatSettingsActivity.class, new Intent()
                .putExtra(GroupChatSettingsActivity.EXTRA_CONVERSATION_URL, url)).setup().get();
        // Ending the chat finishes the settings screen with RESULT_OK. ME leaves, so 4 members
        // become 3, and the local conversation is removed.
        settings.findViewById(R.id.endMessaging).performClick();
        waitFor(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(3, GroupChannel.getChannelForStandIn(url).getMemberCount());
        waitFor(() -> conversations.findConversation(url, true) == null);
    }

    @Test
    public void mailIsSharedIntoTheChatAndPreviewed() throws Exception {
        String url = create(FRIEND);
        DaoSession session = DatabaseManager.INSTANCE.getDaoSession();
        // A stored mail with the id "mail-1" is needed, since the launch below refers to the mail
        // by that id.
        Message mail = new Message("mail-1");
        mail.setSubject("Quarterly numbers");
        mail.setSenderEmail(FRIEND);
        mail.setSenderNames("Friend");
        mail.setSentDate(System.currentTimeMillis());
        session.getMessageDao().insert(mail);
        mail.saveHtmlBody("<p>Numbers are up</p>");

        ConversationActivity.LAUNCHER.start(RuntimeEnvironment.getApplication(), url, false, null, "mail-1");
        // LAUNCHER.start only posts an intent; the activity is built from that intent so its
        // extras reach the screen unchanged.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(ConversationActivity.class, started).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonNode link = waitForLink(url, 1);
        assertEquals("email", link.path("type").asText());
        // The link type is "email", and its url serves the saved HTML body.
        assertEquals("<p>Numbers are up</p>", download(link.path("data").path("url").asText()));

        // The extra field holds the mail's data as text; it is parsed back and passed with the
        // message id, as the preview expects.
        ChatEmailData data = ChatEmailData.Companion.parse(link.path("data").path("extra").asText());
        String messageId = String.valueOf(GroupChannel.getChannelForStandIn(url).getLastMessage().getMessageId());
        Activity preview = Robolectric.buildActivity(ChatEmailPreviewActivity.class, new Intent()
                .putExtra("chat_message_id", messageId).putExtra("chat_email_data", data)).setup().get();
        assertEquals("Quarterly numbers", ((TextView) preview.findViewById(R.id.subjectView)).getText().toString());
        // The subject is shown at once, while the contact appears only after loading ends.
        waitFor(() -> preview.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertTrue(shownTexts(preview.findViewById(R.id.contact)).contains("Friend"));
    }

    @Test
    public void chatFromAMailThreadWithOneOtherOpensTheirChat() throws Exception {
        // With only FRIEND as the other party, no picker is started: the thread opens the
        // two-member chat straight away.
        MessageListActivity thread = threadToChat(ME);
        waitFor(() -> shadowOf(thread).peekNextStartedActivity() != null);
        String url = shadowOf(thread).getNextStartedActivity().getStringExtra("conversation_url");
        assertEquals(new HashSet<>(Arrays.asList(chatId(ME), chatId(FRIEND))), memberIds(url));
    }

    @Test
    public void tabbedPickerSearchesAndHandsThePickedBack() throws Exception {
        // The mail makes PEER a known contact, so the search below has something to find.
        mailFromFriend(ME + ", " + PEER);
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class).setup().get();
        picker.findViewById(R.id.selectContacts).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        ChatContactSelectTabsActivity tabs = Robolectric.buildActivity(ChatContactSelectTabsActivity.class, pick).setup().get();
        ((EditText) tabs.findViewById(R.id.searchEditText)).setText("peer");
        ListView list = (ListView) tabs.findViewById(R.id.listView);
        // Typing "peer" must filter the list down to exactly one contact, and that contact must be
        // PEER.
        waitFor(() -> list.getCount() == 1 && PEER.equals(((Contact) list.getItemAtPosition(0)).getEmail()));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Back hands over the tabs screen's result, which is then passed on to the picker by hand,
        // as the framework would.
        tabs.onBackPressed();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, shadowOf(tabs).getResultIntent());
        assertEquals(Arrays.asList(PEER), shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(ContactSelectFragment.EXTRA_SELECTED_EMAILS));
    }

    @Test
    public void aStorageConnectedFromTheChatsFilePickerShowsConnectedThereAndOpensItsFiles() throws Exception {
        // The cloud root holds one file, which the storage screen must end up listing.
        Path root = Files.createDirectories(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud").toPath());
        Files.write(root.resolve("readme.txt"), "hello".getBytes("UTF-8"));
        CloudApiStandIn cloud = new CloudApiStandIn(root, ME, 0);
        cloud.pointAppAtThis();
        // close() in the finally block runs even when a wait fails.
        try {
            ConversationActivity chat = open(create(FRIEND));
            chat.findViewById(R.id.addFile).performClick();
            idle();
            // The files row of the add-file panel is found by its label, taken from the string
            // resource.
            row((RecyclerView) chat.findViewById(R.id.addFilePanel), chat.getString(R.string.chat_bottom_files)).performClick();
            ChatFileSelectActivity picker = screens.build(ChatFileSelectActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            RecyclerView files = (RecyclerView) picker.findViewById(R.id.fileListView);
            String dropbox = picker.getString(CloudStorageType.Dropbox.getNameRes());
            waitFor(() -> row(files, dropbox) != null);
            row(files, dropbox).performClick();
            // After sign-in, the storage row must show the account email before a second tap opens
            // it.
            CloudStorageScreensTest.signIn(picker);
            waitFor(() -> shownTexts(row(files, dropbox)).contains(ME));
            row(files, dropbox).performClick();
            CloudStorageActivity storage = screens.build(CloudStorageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
            waitFor(() -> CloudStorageScreensTest.rows(storage).equals(Arrays.asList("readme.txt")));
        } finally {
            cloud.close();
        }
    }

    /** The shown row of a list that has this text, or null. */
    private static View row(RecyclerView list, String text) {
        // idle() first, so pending layout and adapter updates are applied before the children are
        // scanned.
        idle();
        // Only child views now attached to the list are scanned, and the first match wins;
        // off-screen rows give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** A mail from FRIEND to these addresses arrives and the inbox loads it into a thread; the mail. */
    private Message mailFromFriend(String to) throws Exception {
        // The display name in From is what later shows as the sender name.
        GreenMailUtil.sendTextEmail(to, "Friend <" + FRIEND + ">", "Plans", "Shall we meet?",
                mail.greenMail().getSmtp().getServerSetup());
        // One sync pass, blocking until it completes, loads the delivered mail into the database.
        ModuleRegistry.getMessageModule().getSyncService().refreshO().toBlocking().single();
        // unique() expects at most one mail with this subject; each test starts with a fresh
        // mailbox.
        return DatabaseManager.INSTANCE.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.subject.eq("Plans")).unique();
    }

    /** That mail's thread, opened as the inbox opens it, with "to chat" tapped. */
    private MessageListActivity threadToChat(String to) throws Exception {
        // Started the same way the inbox opens a thread, then built from the intent that was
        // posted.
        MessageListActivity.startForConversation(RuntimeEnvironment.getApplication(), mailFromFriend(to).getConversation());
        MessageListActivity thread = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        thread.getSupportFragmentManager().findFragmentById(R.id.content).onOptionsItemSelected(new RoboMenuItem(R.id.toChat));
        return thread;
    }

    @Test
    public void theInboxTabListsTheChatsNewestFirstBesideTheMailAndOpensOne() throws Exception {
        // The mail only has to appear in the mail list next to the chats.
        GreenMailUtil.sendTextEmail(ME, FRIEND, "Plans", "Shall we meet?", mail.greenMail().getSmtp().getServerSetup());
        String url = create(FRIEND);
        create(PEER);
        MainActivity main = screens.build(MainActivity.class).setup().get();
        ListView chats = (ListView) main.findViewById(R.id.chatListView);
        // FRIEND's chat was created first; the new message below must move it to row 0.
        waitFor(() -> rows(chats).size() == 2);
        waitFor(() -> shownTexts(main.findViewById(R.id.listView)).contains("Plans"));

        GroupChannel.sendUserMessageForStandIn(url, chatId(FRIEND), "see you at noon", "");
        waitFor(() -> rows(chats).get(0).contains("see you at noon"));
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("conversation_url"));
    }

    @Test
    public void theChatSearchFromTheInboxFindsAChatByAMembersName() {
        String url = create(FRIEND);
        create(PEER);
        MainActivity main = screens.build(MainActivity.class).setup().get();
        main.findViewById(R.id.chatSearchView).performClick();
        ChatSearchActivity search = screens.build(ChatSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        View empty = search.findViewById(R.id.search_hint_text);
        idle();
        // Before any input the list is empty and the hint is shown; once there is a match the hint
        // is hidden.
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        ((TextView) search.findViewById(R.id.search_text)).setText("friend");
        waitFor(() -> rows(results).size() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("conversation_url"));
    }

    /**
     * A mail from FRIEND to me and PEER arrives; its thread's "to chat" offers both in the picker,
     * whose "done" creates the group; the url of the chat the thread then opens.
     */
    private String groupFromMailThread() throws Exception {
        // With two other people, the thread starts the picker first, not the chat.
        MessageListActivity thread = threadToChat(ME + ", " + PEER);
        Intent pick = shadowOf(thread).getNextStartedActivity();
        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        // Done is pressed with no change, so the picker returns the people it was given.
        picker.findViewById(R.id.done).performClick();
        // The picker's result is passed back to the thread, which then creates the group and opens
        // it.
        shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> shadowOf(thread).peekNextStartedActivity() != null);
        return shadowOf(thread).getNextStartedActivity().getStringExtra("conversation_url");
    }

    private static Set<String> memberIds(String url) {
        Set<String> ids = new HashSet<>();
        // A set, so member order on the server does not matter for comparisons.
        for (com.sendbird.android.User member : GroupChannel.getChannelForStandIn(url).getMembers()) {
            ids.add(member.getUserId());
        }
        return ids;
    }

    /** A chat with these people made the way the pickers make it; its url. */
    private String create(String... emails) {
        // toBlocking().single() waits for exactly one conversation; its key is the channel url
        // used by the GroupChannel helpers.
        ChatConversation conversation = conversations.createConversation(Arrays.asList(emails)).toBlocking().single();
        return conversation.getConversationKey();
    }

    private ConversationActivity open(String url) {
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConversationActivity.class).putExtra("conversation_url", url)).setup().get();
    }

    /** The JSON body of the count-th message once the channel has that many. */
    private static JsonNode waitForLink(String url, int count) throws Exception {
        // Waits until the channel has members and exactly count messages, so the last message is
        // the count-th one.
        waitFor(() -> GroupChannel.getChannelForStandIn(url).getMemberCount() > 0
                && messageCount(url) == count);
        // The body of the last message is parsed as JSON, for the type and data fields the tests
        // read.
        return new ObjectMapper().readTree(((UserMessage) GroupChannel.getChannelForStandIn(url).getLastMessage()).getMessage());
    }

    private static int messageCount(String url) throws Exception {
        // A one-element array lets the callback lambda write the result.
        final int[] count = {0};
        // Long.MAX_VALUE takes every message before now, up to 100. A null list sets -1, so the
        // count never matches and the wait keeps polling.
        GroupChannel.getChannelForStandIn(url).getPreviousMessagesByTimestamp(Long.MAX_VALUE, true, 100, false,
                com.sendbird.android.BaseChannel.MessageTypeFilter.ALL, null, (list, e) -> count[0] = list == null ? -1 : list.size());
        // idle() lets the callback run before count is read; without it, 0 could be returned.
        idle();
        return count[0];
    }

    private static String download(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(readAll(in), "UTF-8");
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; with a 4096-byte buffer it does not return 0 before
        // that, so the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static File file(String name, String content) throws Exception {
        // Written into the app cache dir under the given name, replacing any file already there.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** The texts of each row of a list, joined. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates every adapter item, not only the visible
            // ones, so rows can be checked by index.
            rows.add(String.join(" ", shownTexts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    private static List<String> shownTexts(View view) {
        // Measures and lays out at a fixed 480 by 800, so views that create children during
        // layout, such as lists, have them before the scan.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // TextView subclasses such as EditText and Button count too; texts come out in depth-first
        // tree order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
