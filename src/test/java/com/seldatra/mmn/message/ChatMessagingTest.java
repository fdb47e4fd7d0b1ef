/*
 * Runs the chat model services against the in-process SendBird channel helpers: each test logs in
 * fresh, then creates one two-member channel at URL and drives ChatService, ChatMessageService and
 * ChatConversationService from there. The tests cover a text send with its reply, paged history,
 * leaving a chat, and a send the server refuses. The session field is shared: ChatService writes
 * through it, and stored() reads the same database directly. That is how each test checks what the
 * services persisted, not only what they returned.
 */
package com.seldatra.mmn.message;

import me.belrora.yoc.MainThreadEvents;


import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatMessageService;
import com.seldatra.mmn.message.model.ChatService;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.UserMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.support.db.migrations.MigrationsKt;
import me.belrora.yoc.support.db.models.ChatConversation;
import me.belrora.yoc.support.db.models.ChatMessage;
import me.belrora.yoc.support.db.models.ChatMessageDao;
import me.belrora.yoc.support.db.models.DaoMaster;
import me.belrora.yoc.support.db.models.DaoSession;
import me.belrora.yoc.support.db.models.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.seldatra.mmn.message.ChatTestKit.await;
import static com.seldatra.mmn.message.ChatTestKit.chatId;
import static com.seldatra.mmn.message.ChatTestKit.idle;
import static com.seldatra.mmn.message.ChatTestKit.waitFor;

/** The chat model (ChatService and its services) against the in-process SendBird stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatTestKit.FreshApplication.class)
public class ChatMessagingTest {

    private static final String ME = "me@example.com";
    private static final String FRIEND = "friend@example.com";
    /**
     * Serves both as the channel url on the server and as the conversationId that stored() filters
     * the local rows on.
     */
    private static final String URL = "chat_test";

    /**
     * Opened anew for every test and handed to ChatService, so rows the services write are visible
     * to stored() in the same test.
     */
    private DaoSession session;

    @Before
    public void logIn() throws Exception {
        // Global event and connection state is cleared before the new login, so nothing from an
        // earlier test leaks into this one.
        MainThreadEvents.reset();
        ChatTestKit.settleStartUpConnect();
        SendBird.resetForStandIn();
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Builds the chat database with the app's migrations and opens it writable before
        // ChatService gets the session; login must come after setDaoSession.
        session = new DaoMaster(new DatabaseHelper(app, "chat.db", null, MigrationsKt.createMigrations())
                .getWritableDatabase()).newSession();
        ChatService.setDaoSession(session);
        ChatService.login(account(ME));
        // The channel is created only once the connection is OPEN, so conversation() can find it
        // on the first refresh.
        waitFor(() -> SendBird.getConnectionState() == SendBird.ConnectionState.OPEN);
        GroupChannel.createChannelForStandIn(URL, "", Arrays.asList(chatId(ME), chatId(FRIEND)));
    }

    @Test
    public void textGoesOutAndTheReplyComesBack() {
        ChatMessageService messages = ChatService.messageService(conversation());
        List<ChatMessage> received = new ArrayList<>();
        // Collects every batch of updates, so a message arriving later can still be found in
        // received after the waitFor.
        messages.observeMessageUpdate().subscribe(received::addAll);

        ChatMessage sent = await(messages.sendTextMessageOb("hello"));
        UserMessage last = (UserMessage) GroupChannel.getChannelForStandIn(URL).getLastMessage();
        assertEquals("hello", last.getMessage());
        assertEquals(chatId(ME), last.getSender().getUserId());
        // The service stores the server's numeric message id as a string, and maps the sender's
        // chat id back to an email.
        assertEquals(String.valueOf(last.getMessageId()), sent.getMessageId());
        assertEquals(ME, sent.getSenderEmail());

        GroupChannel.sendUserMessageForStandIn(URL, chatId(FRIEND), "hi back", "");
        waitFor(() -> stored().size() == 2);
        // stored() is ordered by timestamp, so the reply sent after "hello" is the second row.
        ChatMessage reply = stored().get(1);
        assertEquals("hi back", reply.getBody());
        assertEquals(FRIEND, reply.getSenderEmail());
        assertTrue(received.contains(reply));
    }

    @Test
    public void historyIsFetchedPageByPageFromTheNewest() {
        // Seeds 45 messages, m0 to m44, before the conversation is opened.
        for (int i = 0; i < 45; i++) {
            GroupChannel.sendUserMessageForStandIn(URL, chatId(FRIEND), "m" + i, "");
        }
        ChatMessageService messages = ChatService.messageService(conversation());

        // The newest 30 of 45 start at index 45 - 30 = 15, so the page runs m15 to m44, oldest
        // first.
        List<ChatMessage> newest = await(messages.fetchLatestMessagesOb(30));
        assertEquals(30, newest.size());
        assertEquals("m15", newest.get(0).getBody());
        assertEquals("m44", newest.get(29).getBody());

        // Only m0 to m14 remain, so a page of 30 yields 15; once all 45 are stored, a further
        // older fetch returns nothing.
        List<ChatMessage> older = await(messages.fetchOlderMessagesOb(30));
        assertEquals(15, older.size());
        assertEquals("m0", older.get(0).getBody());
        assertEquals(45, stored().size());
        assertTrue(await(messages.fetchOlderMessagesOb(30)).isEmpty());
    }

    @Test
    public void leavingRemovesTheConversation() {
        ChatConversationService conversations = ChatService.getConversationService();
        conversation();

        // toList() makes await wait for the leave stream to complete rather than for its first
        // item.
        await(ChatService.getRemote().leaveChatOb(URL).toList());
        waitFor(() -> conversations.findConversation(URL, true) == null);
        // Only the friend is left on the server, and the local conversation row is gone.
        assertEquals(1, GroupChannel.getChannelForStandIn(URL).getMemberCount());
        assertNull(conversations.getStore().findConversation(URL));
    }

    @Test
    public void aMessageTheServerRefusesStaysAsFailed() {
        ChatMessageService messages = ChatService.messageService(conversation());
        // ME is removed from the channel before sending, so the server rejects the message.
        GroupChannel.leaveForStandIn(URL, chatId(ME));

        try {
            await(messages.sendTextMessageOb("lost"));
            // Thrown only when the send succeeds; as it is not an AssertionError, it escapes the
            // catch and fails the test.
            throw new IllegalStateException("sent");
        } catch (AssertionError expected) {
            // the stand-in refuses a message from someone who left
        }
        // The refused message is not dropped: it stays in the database as the one row, marked
        // STATE_FAILED.
        waitFor(() -> stored().size() == 1 && stored().get(0).getState() == ChatMessageService.STATE_FAILED);
        assertEquals("lost", stored().get(0).getBody());
    }

    /** The test channel as a stored conversation, once the conversation list has synced. */
    private ChatConversation conversation() {
        ChatConversationService conversations = ChatService.getConversationService();
        // The remote refresh must finish before the local lookup, which can still lag behind,
        // hence the waitFor.
        await(conversations.refreshRemoteConversations());
        waitFor(() -> conversations.findConversation(URL, true) != null);
        return conversations.findConversation(URL, true);
    }

    private List<ChatMessage> stored() {
        return ChatMessage.queryAll(session).where(ChatMessageDao.Properties.conversationId.eq(URL))
                .orderAsc(ChatMessageDao.Properties.timestamp).list();
    }

    /**
     * The account has one source, used both as the login source and as the main messaging source,
     * with the email as its auth name.
     */
    private static Account account(String email) {
        Source source = new Source();
        source.id = "source-1";
        source.type = 1;
        source.auth = new Source.Auth();
        source.auth.name = email;
        Account account = new Account();
        account.id = "account-1";
        account.sbAtoken = "";
        account.loginSrcId = source.id;
        account.mainMsgSrcId = source.id;
        account.sources = new ArrayList<>(Collections.singletonList(source));
        return account;
    }
}
