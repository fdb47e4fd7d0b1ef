/*
 * Builds a signed-in account in memory, sends FCM data through YocFirebaseMessagingService and
 * then NotificationIntentService, and inspects the resulting notifications through Robolectric's
 * ShadowNotificationManager. A button press is replayed by running NotificationHandlerService on
 * the intent saved in that action's PendingIntent. After each press, message state is read back
 * from the database and the unread count from the sticky MessageUnreadEvent on the default
 * EventBus. The mail endpoints point at a port nobody listens on, so only the database,
 * notification and event effects are checked.
 */
package me.belrora.yoc.app.model.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.fcm.YocFirebaseMessagingService;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.db.models.Conversation;
import me.belrora.yoc.support.db.models.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message of the backend becomes a system notification (FCM service, then the building
 * service), and the notification's "Mark seen" and "Delete" reach the message they were built for;
 * the inbox hands the new unread count on to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The same id serves as the account's main source, each message's source and the push's sid
     * extra.
     */
    private static final String SOURCE_ID = "source-1";
    /**
     * Every test message belongs to this one conversation.
     */
    private static final long CONVERSATION_ID = 7L;

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void logIn() {
        // The account is assembled by hand, so no backend or network login is involved.
        Account account = new Account();
        account.setId("account-1");
        account.setAccessToken("token-1");
        account.setMainMsgSrcId(SOURCE_ID);
        account.setProfile(new Account.Profile());
        Source source = new Source();
        source.setId(SOURCE_ID);
        source.setName("demo@example.com");
        source.setType(1);
        Source.Auth auth = new Source.Auth();
        auth.setType("password");
        auth.setName("demo@example.com");
        auth.setPassword("demo1234");
        source.setAuth(auth);
        Source.Endpoint endpoint = new Source.Endpoint();
        endpoint.setIn(endpoint("imap"));
        endpoint.setOut(endpoint("smtp"));
        source.setEndpoint(endpoint);
        Map<Integer, String> folders = new HashMap<>();
        folders.put(1, "INBOX");
        folders.put(3, "Trash");
        // Tag 1 maps to INBOX and tag 3 to Trash, which is why a deleted message is expected in
        // folder Trash with tag 3.
        source.setTagFolderMap(folders);
        account.setSources(new ArrayList<>(Collections.singletonList(source)));
        // An account an earlier test left logged in would stay the current one.
        if (AccountService.getInstance().getAccount() != null) AccountService.getInstance().onAccountLogout(app);
        // The account is saved first, because the database is then opened for the account that
        // getAccount() returns.
        AccountService.getInstance().saveAccount(account);
        DatabaseManager.INSTANCE.init(Application.getInstance(), AccountService.getInstance().getAccount());
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(null));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void logOut() {
        // Logs out only if an account is still signed in, since
        // withNoAccountSignedInAPushIsDropped has already logged out.
        if (AccountService.getInstance().getAccount() != null) AccountService.getInstance().onAccountLogout(app);
    }

    /** A mail server nobody listens on: the server half of the actions fails quietly. */
    private static Source.EndpointInfo endpoint(String protocol) {
        Source.EndpointInfo info = new Source.EndpointInfo();
        info.protocol = protocol;
        info.host = "127.0.0.1";
        info.port = 1;
        info.secure = "none";
        return info;
    }

    private static Message inboxMessage(String uid) {
        Message message = new Message();
        message.setConversationId(CONVERSATION_ID);
        message.setMessageId("<" + uid + "@example.com>");
        message.setSourceId(SOURCE_ID);
        message.setUid(uid);
        message.setFolder("INBOX");
        // Tag 1 matches the INBOX entry of the source's tag-folder map, and setSeen(false) makes
        // each message count as unread.
        message.setTag(1);
        message.setSeen(false);
        Message.save(DatabaseManager.INSTANCE.getDaoSession(), message);
        return message;
    }

    /** What the inbox hands on to the main screen's tab badge. */
    private static int unreadOnTheInboxTab() {
        // getStickyEvent returns null until a MessageUnreadEvent has been posted sticky, so this
        // is called only after loadDB.
        return EventBus.getDefault().getStickyEvent(Events.MessageUnreadEvent.class).getUnread();
    }

    private static Message reload(Message message) {
        return Message.findById(DatabaseManager.INSTANCE.getDaoSession(), message.getMessageId());
    }

    /**
     * The backend pushes through FCM; the FCM service hands the data on to the building service.
     * The notification it built, or null.
     */
    private Notification push(String body, String uid) {
        Intent fcm = new Intent(app, YocFirebaseMessagingService.class)
                .putExtra("title", "New mail").putExtra("body", body).putExtra("to", "token-1")
                .putExtra("sid", SOURCE_ID).putExtra("uid", uid);
        // Cleared so that getNextStartedService returns the intent this push started, not one left
        // over from an earlier push.
        shadowOf(Application.getInstance()).clearStartedServices();
        // Runs the FCM service's start-command path with the push extras; the assertion below
        // expects it to start the building service rather than notify by itself.
        Robolectric.buildService(YocFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
        Intent build = shadowOf(Application.getInstance()).getNextStartedService();
        assertEquals(NotificationIntentService.ACTION_BUILD_NOTIFICATION, build.getAction());
        // handleIntent runs the building service on this thread, so the notification already
        // exists when the loop below looks for it.
        Robolectric.buildIntentService(NotificationIntentService.class, build).create().handleIntent();
        // Notifications are matched by their body text, so each push in one test needs a distinct
        // body.
        for (Notification notification : notifications.getAllNotifications()) {
            if (body.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        // null when no notification shows this body, as for a push that was dropped.
        return null;
    }

    private static void tap(Notification.Action action) {
        // The intent stored in the action's PendingIntent is what a tap would deliver, so running
        // NotificationHandlerService on it replays the press without any UI.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationHandlerService.class, intent).create().handleIntent();
    }

    @Test
    public void eachNotificationsButtonsActOnItsOwnMessage() {
        Conversation conversation = new Conversation(CONVERSATION_ID);
        conversation.setLabel(SOURCE_ID);
        conversation.setLastSentAt(1L);
        DatabaseManager.INSTANCE.getDaoSession().getConversationDao().insertOrReplace(conversation);
        Message first = inboxMessage("11");
        Message second = inboxMessage("12");
        // loadDB publishes the inbox's unread count; the two unseen messages give 2.
        ModuleRegistry.getMessageModule().getSyncService().loadDB().toBlocking().single();
        assertEquals(2, unreadOnTheInboxTab());
        Notification forFirst = push("Lunch plans", "11");
        Notification forSecond = push("Quarterly report", "12");
        // Two pushes with different uids give two separate notifications, not one that replaces
        // the other.
        assertEquals(2, notifications.size());
        assertEquals("Mark seen", forFirst.actions[0].title.toString());
        assertEquals("Delete", forFirst.actions[1].title.toString());

        // After Mark seen on the first message, it is read and still in INBOX, the second is
        // untouched, its notification is gone and the count drops from 2 to 1.
        tap(forFirst.actions[0]);
        assertTrue(reload(first).isRead());
        assertEquals("INBOX", reload(first).getFolder());
        assertFalse(reload(second).isRead());
        assertEquals(1, notifications.size());
        assertEquals(1, unreadOnTheInboxTab());

        // Delete on the second message moves it to Trash with tag 3, both taken from the
        // tag-folder map, while the first stays in INBOX.
        tap(forSecond.actions[1]);
        assertEquals("Trash", reload(second).getFolder());
        assertEquals(3, (int) reload(second).getTag());
        assertEquals("INBOX", reload(first).getFolder());
    }

    @Test
    public void withNoAccountSignedInAPushIsDropped() {
        // logIn signed an account in, so this logout leaves no account at all.
        AccountService.getInstance().onAccountLogout(app);
        assertNull(push("Lunch plans", "11"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aPushWithoutMessageIdsOpensTheAppWithoutButtons() {
        // An empty uid yields a notification without Mark seen or Delete, whose tap intent carries
        // the CHAT_MESSAGE_ARRIVED flag.
        Notification chat = push("Alice: hi", "");
        // actions is null when no action was added, so null counts as zero buttons.
        assertEquals(0, chat.actions == null ? 0 : chat.actions.length);
        Intent open = shadowOf(chat.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra(NotificationIntentService.CHAT_MESSAGE_ARRIVED, false));
    }
}
