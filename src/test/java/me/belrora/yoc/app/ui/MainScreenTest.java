/*
 * Drives the main screen under Robolectric after a real login: each test starts a LocalMailServer
 * on free ports and a BackendStandIn, points the backend's mail domain at that server's IMAP and
 * SMTP ports, logs in through AccountService, and opens the account's database and chat service
 * before any screen exists. Tests then open MainActivity the way the login screens do, through
 * MainActivity.Companion.start and the intent it records, and act on it by clicking tabs, firing
 * Events, passing a push through the messaging and notification services, or swapping the backend
 * for a fresh one. Work on other threads is waited for with await, which drains the main looper
 * between polls. Teardown closes extra screens and the main screen first, logs out only if an
 * account is still logged in, then stops the backend and the mail server.
 */
package me.belrora.yoc.app.ui;

import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.Screens;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Flags;
import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.model.Source;
import me.belrora.yoc.account.ui.EmailServerSettingsActivity;
import me.belrora.yoc.account.ui.LoginActivity;
import me.belrora.yoc.account.ui.SettingsFragment;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.fcm.YocFirebaseMessagingService;
import me.belrora.yoc.app.model.notification.NotificationIntentService;
import me.belrora.yoc.app.ui.view.TabItem;
import me.belrora.yoc.contact.ui.ContactListFragment;
import me.belrora.yoc.document.ui.DocumentListFragment;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ui.InboxFragment;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen after a login against the stand-ins (backend, GreenMail): its four tabs, a push
 * opening the inbox, the inbox tab's unread count, and the backend's 401 sending the user to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Robolectric's application context, used to start screens and to fetch the notification
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalMailServer mail;
    private BackendStandIn backend;
    /**
     * Set by mainScreen, which every test here calls; stop() tears it down, so a test that never
     * opened it would fail in teardown.
     */
    private ActivityController<MainActivity> screen;
    /** The further screens a test opened, closed after it. */
    private final Screens screens = new Screens();

    /**
     * The order matters: the mail domain's IMAP and SMTP entries must be on the backend before the
     * blocking login that uses them, and the DAO session must exist before ChatService is given
     * it.
     */
    @Before
    public void logIn() throws Exception {
        MainThreadEvents.reset();
        // Ports are chosen at start and read back through imapPort and smtpPort, so nothing
        // depends on fixed ports.
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        // toBlocking().single() makes login finish, or throw, before setup goes on, so every test
        // starts with an account present.
        Account account = AccountService.getInstance()
                .login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null).toBlocking().single();
        // The database is opened for the account just logged in; ChatService below takes its DAO
        // session, so this call has to come first.
        DatabaseManager.INSTANCE.init(Application.getInstance(), account);
        // as the login screens do: the inbox tab lists the account's chats
        ChatService.setDaoSession(DatabaseManager.INSTANCE.getDaoSession());
        ChatService.login(account);
    }

    @After
    public void stop() {
        // Screens opened by a test are closed before the main screen, and both before logout and
        // server shutdown, so no screen keeps calling a stopped server.
        screens.closeAll();
        screen.pause().stop().destroy();
        // The 401 test ends with the account already gone; logging out again is skipped then.
        if (AccountService.getInstance().getAccount() != null) {
            AccountService.getInstance().onAccountLogout(app);
        }
        // Stops the backend held in the field at this point, which in the 401 test is the second
        // one started.
        backend.stop();
        mail.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 800 times with a 50 ms sleep each, so a condition gets about 40 seconds;
        // idling the main looper each round lets posted callbacks and UI updates run between
        // checks.
        for (int i = 0; i < 800 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one that came true during the last
        // sleep still passes.
        assertTrue("condition not reached", condition.call());
    }

    /** The login screens' way in: MainActivity.start, then the started screen. */
    private ActivityController<MainActivity> mainScreen() {
        // start only records the intent under Robolectric; getNextStartedActivity pops it, and
        // setup() takes the activity through create, start and resume so the tabs exist when it
        // returns.
        MainActivity.Companion.start(app, "Demo User", null);
        Intent started = shadowOf(Application.getInstance()).getNextStartedActivity();
        return screen = Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    private static MainFragment main(MainActivity activity) {
        // The MainFragment holding the tab bar and the tab screens sits in the activity's
        // R.id.content container.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static TabItem tab(MainActivity activity, int index) {
        ViewGroup bar = (ViewGroup) main(activity).getTabBar().findViewById(R.id.tab_bar_root_view);
        // Tabs are the tab bar's children in order; the first test shows index 0 is Inbox and 3 is
        // Settings.
        return (TabItem) bar.getChildAt(index);
    }

    /** The one tab screen shown; the others are hidden. */
    private static Fragment shown(MainActivity activity) {
        // Returns null if no tab screen is visible; a second visible one fails the assertion at
        // once.
        Fragment shown = null;
        for (Fragment fragment : main(activity).getChildFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void afterLoginTheMainScreenHasFourTabsEachOpeningItsScreen() {
        MainActivity activity = mainScreen().get();
        // The tab bar has exactly four children, one per entry of the arrays below.
        assertEquals(4, ((ViewGroup) main(activity).getTabBar().findViewById(R.id.tab_bar_root_view)).getChildCount());
        Class<?>[] screens = {InboxFragment.class, ContactListFragment.class,
                DocumentListFragment.class, SettingsFragment.class};
        String[] names = {"Inbox", "Contacts", "Documents", "Settings"};
        assertTrue(shown(activity) instanceof InboxFragment);
        // Runs from the last tab down to the first: the Inbox is shown at start, so clicking
        // Settings first proves a real switch, and the final click on index 0 brings the Inbox
        // back.
        for (int i = 3; i >= 0; i--) {
            tab(activity, i).performClick();
            // Idling commits the fragment transaction the click posted, so shown() sees the new
            // tab.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], shown(activity).getClass());
            assertTrue(tab(activity, i).isSelected());
            assertEquals(names[i], ((TextView) tab(activity, i).findViewById(R.id.tab_item_name)).getText().toString());
        }
    }

    @Test
    public void aPushForNewMailOpensTheInboxTab() {
        ActivityController<MainActivity> controller = mainScreen();
        MainActivity activity = controller.get();
        // The Contacts tab is shown first, so the Inbox appearing later can only come from the
        // push.
        tab(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ContactListFragment);

        // The sid extra is the account's main message source id, so the push names this account's
        // mail source.
        Intent fcm = new Intent(app, YocFirebaseMessagingService.class)
                .putExtra("title", "New mail").putExtra("body", "Lunch?").putExtra("to", "token")
                .putExtra("sid", AccountService.getInstance().getAccount().getMainMsgSrcId()).putExtra("uid", "7");
        // Clearing the list makes the next started service the one the messaging service starts
        // for this push.
        shadowOf(Application.getInstance()).clearStartedServices();
        Robolectric.buildService(YocFirebaseMessagingService.class, fcm).create().startCommand(0, 1);
        Intent build = shadowOf(Application.getInstance()).getNextStartedService();
        // The service intent is handed to NotificationIntentService, whose handleIntent posts the
        // notification read below.
        Robolectric.buildIntentService(NotificationIntentService.class, build).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; its content intent is the PendingIntent a tap would
        // send.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());

        // newIntent delivers the tapped intent to the existing activity, as onNewIntent would,
        // without recreating it.
        controller.newIntent(tapped);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InboxFragment);
        assertTrue(tab(activity, 0).isSelected());

        // the tap starts a main screen of its own (a new task)
        MainActivity opened = screens.build(MainActivity.class, tapped).setup().get();
        // The second instance, built from the same intent, also opens on the Inbox with its tab
        // selected.
        assertTrue(shown(opened) instanceof InboxFragment);
        assertTrue(tab(opened, 0).isSelected());
    }

    @Test
    public void afterEveryTokenExpiredARestartRefreshesTheTokenAndStaysLoggedIn() throws Exception {
        // The token from login is kept so the loop below can tell when a refresh has replaced it.
        String expired = AccountService.getInstance().getAccountAccessToken();
        backend.expireAccessTokens();
        MainActivity activity = mainScreen().get();
        // the main screen's requests are refused with 419, and each refusal refreshes the token
        await(() -> {
            try {
                // A refused check surfaces as a RuntimeException from toBlocking(), which counts
                // as not yet refreshed.
                AccountService.getInstance().checkAccountStateO().toBlocking().single();
                return !expired.equals(AccountService.getInstance().getAccountAccessToken());
            } catch (RuntimeException refused) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Still logged in after the refresh.
        assertTrue(AccountService.getInstance().getAccount() != null);
        // Drains every activity the main screen started; none may be the login screen.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue(!LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void theInboxTabCountsTheUnreadMailOnTheServer() throws Exception {
        // Three mails are delivered over SMTP, then the first is marked seen, leaving two unseen
        // on the server.
        for (String subject : new String[] {"One", "Two", "Three"}) {
            GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, "alice@example.com", subject, "hi",
                    mail.greenMail().getSmtp().getServerSetup());
        }
        MailFolder inbox = mail.greenMail().getManagers().getImapHostManager()
                .getInbox(mail.greenMail().getUserManager().getUserByEmail(LocalMailServer.EMAIL));
        inbox.getMessages().get(0).setFlag(Flags.Flag.SEEN, true);
        // GreenMail marks a mail seen once its body is fetched: the count is taken before the app loads.
        String unseen = String.valueOf(inbox.getUnseenCount());
        // Checks the server's count before the app starts, so a wrong tab count below can't come
        // from the setup.
        assertEquals("2", unseen);

        MainActivity activity = mainScreen().get();
        // Captured once, so the lambda polls the same view until it is visible and shows "2".
        final TextView unread = tab(activity, 0).getUnreadView();
        await(() -> unread.getVisibility() == View.VISIBLE && unseen.equals(unread.getText().toString()));
    }

    @Test
    public void a401FromTheBackendLeadsBackToLogin() throws Exception {
        MainActivity activity = mainScreen().get();
        // Idling first lets the tabs' first calls finish against the old backend before it is
        // replaced.
        shadowOf(Looper.getMainLooper()).idle();
        // A new backend knows neither the account nor its token: the calls of the main screen's
        // tabs, made anew as the user comes back to it, are refused with 401.
        backend.stop();
        // The field now holds the new backend, so stop() stops this one.
        backend = BackendStandIn.start();
        // a crash on the main thread, which would end the app, is kept here instead
        Throwable[] crash = {null};
        // The handler is set on the current thread and cleared in the finally block, so a later
        // test gets the default behaviour back even if the wait fails.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // Pausing and resuming the screen makes the tabs call the backend again, which now
            // refuses them.
            screen.pause().resume();
            await(() -> AccountService.getInstance().getAccount() == null);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // A crash during logout would be stored here and fail the test.
        assertNull(crash[0]);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Skips other started activities until the login screen's intent, or null once the list is
        // empty.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so the main screen's task is
        // dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = screens.build(LoginActivity.class, next).setup().get();
        // The rebuilt login screen starts with an empty login field.
        assertEquals("", ((TextView) login.findViewById(R.id.loginAuthIdEditText)).getText().toString());
    }
    @Test
    public void a418OffersALoginAgainThatReopensTheMainScreen() throws Exception {
        MainActivity activity = mainScreen().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The 418 event is fired directly on Events instead of being produced by a backend call.
        Events.instance.fireEvent(new Events.ServerSdkUnauthorizedEvent(418));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_login_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button takes the login-again path; the wait below ends once MainActivity is
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            // peek leaves the intent in place, so getNextStartedActivity below can still take it
            // and check its flags.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After the new login the account's first email source still carries the same address.
        assertEquals(LocalMailServer.EMAIL, AccountService.getInstance().getAccount().getEmailSources().get(0).getAuth().getName());
    }

    @Test
    public void anInvalidMailSourceOffersItsSettingsUntilIgnored() {
        MainActivity activity = mainScreen().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first email source is the one created by the login in setup.
        Source source = AccountService.getInstance().getAccount().getEmailSources().get(0);
        Events.instance.fireEvent(new Events.MessageSourceValidStateChangedEvent(source, false));
        shadowOf(Looper.getMainLooper()).idle();
        // An invalid source puts a warning icon on the Settings tab (index 3) and shows a dialog
        // naming the source's address.
        assertEquals(View.VISIBLE, tab(activity, 3).getWarnImageView().getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_source_state_invalid, LocalMailServer.EMAIL),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the email server settings.
        assertEquals(EmailServerSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Events.instance.fireEvent(new Events.MessageSourceValidStateChangedEvent(source, false));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown-dialog count is taken after the ignore, so a third invalid event must leave it
        // unchanged.
        int shown = ShadowDialog.getShownDialogs().size();
        Events.instance.fireEvent(new Events.MessageSourceValidStateChangedEvent(source, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ignored", shown, ShadowDialog.getShownDialogs().size());

        Events.instance.fireEvent(new Events.MessageSourceValidStateChangedEvent(source, true));
        shadowOf(Looper.getMainLooper()).idle();
        // A valid state for the same source hides the warning icon again.
        assertEquals(View.GONE, tab(activity, 3).getWarnImageView().getVisibility());
    }
}
