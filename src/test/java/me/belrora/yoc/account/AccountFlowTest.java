/*
 * Drives the account screens end to end under Robolectric. They run against a GreenMail server
 * started once for the class and a new BackendStandIn for each test. Before each test, EventBus
 * and click-debounce state is reset, any account left logged in is logged out, and chat ids are
 * mapped as the app makes them. After each test, the built screens close newest first and the
 * backend stops. Robolectric does not chain activities, so next takes the intent a screen started
 * and builds that class, and receiveResult hands results back. await idles the main looper while
 * background threads work. Seven of the ten tests begin with loggedIn.
 */
package me.belrora.yoc.account;

import me.belrora.yoc.MainThreadEvents;
import me.belrora.yoc.Screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.UserMessage;
import com.seldatra.mmn.cloudstorage.service.CloudStorageType;
import com.seldatra.mmn.message.model.ChatConversationService;
import com.seldatra.mmn.message.model.ChatService;
import com.seldatra.mmn.message.ChatTestKit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.belrora.yoc.BuildConfig;
import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.AccountResetActivity;
import me.belrora.yoc.account.ui.AccountSettingsActivity;
import me.belrora.yoc.account.ui.CacheClearActivity;
import me.belrora.yoc.account.ui.EmailBindingActivity;
import me.belrora.yoc.account.ui.EmailSettingTipsActivity;
import me.belrora.yoc.account.ui.EnvironmentActivity;
import me.belrora.yoc.account.ui.RegisterActivity;
import me.belrora.yoc.account.ui.SecurityActivity;
import me.belrora.yoc.account.ui.SendActionActivity;
import me.belrora.yoc.account.ui.SignaturePreviewActivity;
import me.belrora.yoc.account.ui.AttachmentDownloadSettingsActivity;
import me.belrora.yoc.account.ui.CompanyNameEditActivity;
import me.belrora.yoc.account.ui.EmailInputActivity;
import me.belrora.yoc.account.ui.EmailPushSettingsActivity;
import me.belrora.yoc.account.ui.EmailServerSettingsActivity;
import me.belrora.yoc.account.ui.LaunchScreenActivity;
import me.belrora.yoc.account.ui.LoginActivity;
import me.belrora.yoc.account.ui.OAuthLoginActivity;
import me.belrora.yoc.account.ui.ProfileActivity;
import me.belrora.yoc.account.ui.SimpleProfileActivity;
import me.belrora.yoc.app.model.AppLifecycleHandlers;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.ModuleRegistry;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.preferences.AppPreferences;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.document.DocumentScreensTest;
import me.belrora.yoc.message.write.NewEmailMessageActivity;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start and accounts, through the screens: first login with the GreenMail user against the
 * backend stand-in, wrong password, empty address, logout, profile and company, push and
 * attachment settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    private static BackendStandIn backend;
    /**
     * Runs on free ports, so tests read the ports from smtpPort, imapPort and pop3Port rather than
     * the LocalMailServer constants.
     */
    private static LocalMailServer mail;

    /** The screens a test built, closed after it. */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServers() throws Exception {
        // Started once for the whole class, so mail sent in one test can still be on the server in
        // later tests.
        mail = LocalMailServer.startOnFreePorts();
    }

    @AfterClass
    public static void stopServers() {
        // Stops GreenMail after the last test of the class.
        mail.greenMail().stop();
    }

    /** The domain's incoming server as the backend knows it; port 1 refuses connections. */
    private void backendKnowsImapPort(int imapPort) {
        // No POP3 entry is given. The POP3 test types that port into the server settings screen
        // itself.
        backend.putMailDomain("example.com",
                new BackendStandIn.MailServer("imap", "none", LocalMailServer.HOST, imapPort),
                new BackendStandIn.MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
    }

    /**
     * Polls up to 2000 × 20 ms, about 40 s, idling the main looper between checks. After the
     * condition holds, one more idle runs the posts its work queued. If time runs out, the final
     * check fails with "condition not reached".
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.call());
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so successive calls on the same
     * screen see successive starts. The class-name assert catches a wrong screen before it is
     * built. Building through screens closes it after the test.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return screens.build(type, intent).setup().get();
    }

    /** Logs the GreenMail user in from the e-mail input screen up to the password screen. */
    private LoginActivity passwordScreen() throws Exception {
        // With no account, as @Before ensures, the launch screen forwards to e-mail input.
        EmailInputActivity input = next(screens.build(LaunchScreenActivity.class).setup().get(), EmailInputActivity.class);
        ((EditText) input.findViewById(R.id.emailInputEditText)).setText(LocalMailServer.EMAIL);
        input.findViewById(R.id.emailInputLoginButton).performClick();
        // Runs the click's queued work, which starts the password screen that next takes.
        shadowOf(Looper.getMainLooper()).idle();
        return next(input, LoginActivity.class);
    }

    /**
     * Only taps the button and does not wait; callers await the outcome.
     */
    private void loginWithPassword(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        login.findViewById(R.id.loginInButton).performClick();
    }

    /** A backend of its own for each test: the GreenMail user is new to it. */
    @Before
    public void loggedOut() throws Exception {
        // Runs first, so this test's main-thread events and clicks reach their handlers.
        MainThreadEvents.reset();
        // A new server for each test: the GreenMail user has no account on it yet, so every login
        // is a first login.
        backend = BackendStandIn.start(BackendStandIn.DEFAULT_PORT);
        backend.setChatUserIds(ChatTestKit::chatId);
        // Only called when an account is present, so a test that left none skips the logout.
        if (AccountService.getInstance().getAccount() != null) {
            AccountService.getInstance().onAccountLogout(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void stopBackend() {
        // Screens close before the backend stops, so their teardown can still reach it.
        screens.closeAll();
        backend.stop();
    }

    @Test
    public void newUserLogsInThroughServerSettingsWithPop3AndReachesProfileThenMainWithItsMail() throws Exception {
        // Port 1 refuses connections, so the backend's IMAP check fails. The login screen then
        // shows its error and offers the settings menu.
        backendKnowsImapPort(1);
        // The mail the main list must show at the end, fetched over POP3.
        GreenMailUtil.sendTextEmail(LocalMailServer.EMAIL, "alice@example.com", "Over POP3", "Hello",
                mail.greenMail().getSmtp().getServerSetup());
        final LoginActivity login = passwordScreen();
        loginWithPassword(login, LocalMailServer.PASSWORD);
        // The backend cannot reach the mail server: the settings are offered in the menu.
        await(() -> login.findViewById(R.id.errorTips_textview).getVisibility() == View.VISIBLE);
        shadowOf(login).clickMenuItem(R.id.setting);
        Intent settingsIntent = shadowOf(login).getNextStartedActivity();
        EmailServerSettingsActivity settings = screens.build(EmailServerSettingsActivity.class, settingsIntent).setup().get();
        settings.findViewById(R.id.emailSettingReceiveProtocolLinearLayout).performClick();
        // The receive protocol is chosen from a bottom sheet. The await below waits until the
        // label shows POP3.
        Screens.tapSheetItem(settings.getString(R.string.account_email_setting_dialog_pop3));
        TextView protocol = (TextView) settings.findViewById(R.id.emailSettingReciverProtocolTextView);
        await(() -> protocol.getText().toString().equals(settings.getString(R.string.account_email_setting_pop3)));
        ((EditText) settings.findViewById(R.id.emailSettingReciverPortEditText)).setText(String.valueOf(mail.pop3Port()));
        ((EditText) settings.findViewById(R.id.emailSettingEmailPasswordEditText)).setText(LocalMailServer.PASSWORD);
        shadowOf(settings).clickMenuItem(R.id.save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The settings result is handed to the login screen by hand. With RESULT_OK it finishes
        // the login and starts the profile step.
        shadowOf(login).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        await(() -> login.isFinishing());
        SimpleProfileActivity profile = next(login, SimpleProfileActivity.class);
        Account account = AccountService.getInstance().getAccount();
        assertEquals(LocalMailServer.EMAIL, account.getEmailSources().get(0).getAuth().getName());
        assertEquals("INBOX", account.getEmailSources().get(0).getFolderByTag(1));

        ((EditText) profile.findViewById(R.id.profileJobTitleEditText)).setText("Tester");
        shadowOf(profile).clickMenuItem(R.id.next);
        await(profile::isFinishing);
        MainActivity main = next(profile, MainActivity.class);
        assertEquals("Tester", AccountService.getInstance().getAccount().getProfile().getJobTitle());
        assertEquals("pop", account.getEmailSources().get(0).getEndpoint().getIn().getProtocol());
        // The POP3 mail's subject must appear in the main screen's list.
        await(() -> DocumentScreensTest.texts(main.findViewById(R.id.listView)).contains("Over POP3"));
        // its body is stored too, before the next test logs out
        await(() -> ModuleRegistry.getMessageModule().getMessageService().searchMessages("Over POP3")
                .toBlocking().single().get(0).hasBody());
    }

    @Test
    public void aGmailAddressSignsInOnTheOAuthPageAndReachesTheMainScreen() throws Exception {
        EmailInputActivity input = next(screens.build(LaunchScreenActivity.class).setup().get(), EmailInputActivity.class);
        // Drops anything queued earlier, so only what the button click starts is looked at.
        shadowOf(input).clearNextStartedActivities();
        ((EditText) input.findViewById(R.id.emailInputEditText)).setText("demo@gmail.com");
        input.findViewById(R.id.emailInputLoginButton).performClick();
        await(() -> shadowOf(input).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(input).getNextStartedActivityForResult();
        OAuthLoginActivity oauth = screens.build(OAuthLoginActivity.class, started.intent).setup().get();
        WebView web = (WebView) oauth.findViewById(R.id.webView);
        // The user follows the sign-in page's "Allow access" link; the WebView is handed its redirect.
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = page.openStream()) {
            // The delimiter "\\A" matches only at the input's start, so next() returns the whole
            // page.
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The leading greedy .* makes this take the last href on the page, with &amp; unescaped.
        // For example, href="/allow?a=1&amp;b=2" gives /allow?a=1&b=2.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
        HttpURLConnection allow = (HttpURLConnection) new URL(page, link).openConnection();
        // Redirects are not followed, so the Location header holds the redirect target, which is
        // handed to the page's WebViewClient.
        allow.setInstanceFollowRedirects(false);
        // The client must take over the redirect (return true) and finish the OAuth screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.getHeaderField("Location")));
        assertTrue(oauth.isFinishing());

        // Passes the OAuth screen's result code and intent back to the e-mail input, which
        // completes the login.
        shadowOf(input).receiveResult(started.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        await(input::isFinishing);
        // The backend names the account after the address, so no profile step.
        next(input, MainActivity.class);
        assertEquals("demo@gmail.com", AccountService.getInstance().getAccount().getEmailSources().get(0).getAuth().getName());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptyAddressIsRefused() throws Exception {
        // The real IMAP port is used, so the failure can only come from the password.
        backendKnowsImapPort(mail.imapPort());
        final LoginActivity login = passwordScreen();
        loginWithPassword(login, "wrong");
        final TextView error = (TextView) login.findViewById(R.id.errorTips_textview);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.login_error_auth), error.getText().toString());
        // A failed login must leave no account behind.
        assertNull(AccountService.getInstance().getAccount());

        EmailInputActivity input = screens.build(EmailInputActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.emailInputEditText)).setText("");
        // Both an empty address and "demo@" must keep the login button disabled.
        assertFalse(input.findViewById(R.id.emailInputLoginButton).isEnabled());
        ((EditText) input.findViewById(R.id.emailInputEditText)).setText("demo@");
        assertFalse(input.findViewById(R.id.emailInputLoginButton).isEnabled());
    }

    /**
     * Logs the GreenMail user in through the screens. The started-activity queue is then cleared,
     * so tests build their own screens.
     */
    private void loggedIn() throws Exception {
        backendKnowsImapPort(mail.imapPort());
        final LoginActivity login = passwordScreen();
        loginWithPassword(login, LocalMailServer.PASSWORD);
        await(login::isFinishing);
        shadowOf(login).clearNextStartedActivities();
        // Background work of an earlier test's account, ending after its logout, may have rebuilt
        // the modules on that account's database; they are dropped as after a logout.
        Events.instance.fireEvent(new Events.AccountLoggedOutEvent(null));
    }

    @Test
    public void anAccountOfAnOlderVersionIsUpgradedWithProgressThenTheMainScreenOpens() throws Exception {
        loggedIn();
        AppPreferences preferences = Services.getPreferencesManager().getAppPreferences();
        String versionKey = AppLifecycleHandlers.getSavedAppVersionKey(AppLifecycleHandlers.INSTANCE);
        // Marks the saved app version as older, so the launch screen runs the version migrations
        // instead of forwarding at once.
        preferences.putString2(versionKey, "1.1.0");
        LaunchScreenActivity launch = screens.build(LaunchScreenActivity.class).setup().get();
        // The progress bar is already shown when setup ends, before the migrations finish.
        assertEquals(View.VISIBLE, launch.findViewById(R.id.launchProgressBar).getVisibility());
        await(launch::isFinishing);
        // The app-version migrations report the first half; this database needs none of its own.
        assertTrue(((ProgressBar) launch.findViewById(R.id.launchProgressBar)).getProgress() >= 50);
        next(launch, MainActivity.class);
        // The current version is saved after the migrations. The second launch below therefore
        // finishes during setup with no progress step.
        assertEquals(BuildConfig.VERSION_NAME, preferences.getString3(versionKey));
        // Up to date: straight to the main screen.
        LaunchScreenActivity again = screens.build(LaunchScreenActivity.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, MainActivity.class);
    }

    /** Clicks the row of a settings list whose title is text. */
    private static void clickRow(RecyclerView list, String text) {
        // A RecyclerView in a test has no children until it is measured and laid out. The 480×4000
        // box lets the rows be created. Only laid-out children are searched, so a row below 4000
        // px is not found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.settingsTitle);
            if (title != null && text.contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The main screen's settings tab, selected: its list of rows. */
    private static RecyclerView settingsTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_bar_root_view)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().getFragments().get(3);
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void logoutFromTheSettingsTabReturnsToTheEmailInputScreen() throws Exception {
        loggedIn();
        MainActivity main = screens.build(MainActivity.class).setup().get();
        clickRow(settingsTab(main), main.getString(R.string.item_type_settings));
        // Settings is opened for a result; its RESULT_OK is what ends the session.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        AccountSettingsActivity settings = screens.build(AccountSettingsActivity.class, opened.intent).setup().get();
        clickRow((RecyclerView) settings.findViewById(R.id.recyclerView), settings.getString(R.string.account_setting_exit));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Handing the result to the main screen logs the account out and finishes the main screen.
        // The main screen then starts the launch screen, which forwards to e-mail input.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertNull(AccountService.getInstance().getAccount());
        assertTrue(main.isFinishing());
        next(next(main, LaunchScreenActivity.class), EmailInputActivity.class);
    }

    @Test
    public void sendFeedbackFromTheSettingsTabMailsItAndUploadsTheLogs() throws Exception {
        loggedIn();
        MainActivity main = screens.build(MainActivity.class).setup().get();
        clickRow(settingsTab(main), main.getString(R.string.account_setting_feedback));
        // The write menu item sends the feedback mail.
        shadowOf(next(main, NewEmailMessageActivity.class)).clickMenuItem(R.id.write);
        // Exactly one message must reach the company.example domain on GreenMail.
        await(() -> mail.greenMail().getReceivedMessagesForDomain("company.example").length == 1);
        // the logs, gzipped as feedback*.gz, reach the backend
        await(() -> backend.getLogs().stream().anyMatch(log -> log[1].startsWith("feedback")));
    }

    @Test
    public void profileAndCompanyNameAreSavedThroughTheBackend() throws Exception {
        loggedIn();
        ProfileActivity profile = screens.build(ProfileActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.signatureSettingPhoneEditText)).setText("+41 44 000 00 00");
        shadowOf(profile).clickMenuItem(R.id.save);
        await(profile::isFinishing);
        // The save goes through the backend before the screen finishes, so the account holds the
        // new phone number once it closes.
        assertEquals("+41 44 000 00 00", AccountService.getInstance().getAccount().getProfile().getPhone());

        // a photo for the avatar: the camera app gets a content uri that writes the temp photo
        ProfileActivity avatar = screens.build(ProfileActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the folders of the first test that used it; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        avatar.findViewById(R.id.signatureSettingAvatarRelativeLayout).performClick();
        Screens.tapSheetItem(avatar.getString(R.string.photo_camera));
        // The camera intent's EXTRA_OUTPUT must be a content uri, not a file uri.
        Uri output = shadowOf(avatar).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream photo = avatar.getContentResolver().openOutputStream(output)) {
            photo.write(new byte[] {1, 2, 3});
        }
        // The three bytes written through the uri must land in the account's temp camera file.
        assertEquals(3, AccountService.getInstance().getTempCameraFile().length());

        // Opened with an empty company, as for an account without one.
        Intent intent = new Intent().putExtra(CompanyNameEditActivity.EXTRA_COMPANY, "");
        CompanyNameEditActivity company = screens.build(CompanyNameEditActivity.class, intent).setup().get();
        ((EditText) company.findViewById(R.id.companyNameView)).setText("Acme Mail");
        shadowOf(company).clickMenuItem(R.id.confirm);
        await(company::isFinishing);
        assertEquals("Acme Mail", shadowOf(company).getResultIntent().getStringExtra("company"));
        // The company info is read back as a pair, whose first part is the name.
        assertEquals("Acme Mail", AccountService.getInstance().getCompanyInfo().toBlocking().first().getFirst());
    }

    /** The screens nothing else opens, and the account settings' sub-screens, from their own start methods. */
    @Test
    public void everyOtherAccountScreenOpensFromItsOwnStart() throws Exception {
        loggedIn();
        AccountSettingsActivity from = screens.build(AccountSettingsActivity.class).setup().get();
        // Drops what the settings screen started during setup, so each next below sees only the
        // start just made.
        shadowOf(from).clearNextStartedActivities();
        Account account = AccountService.getInstance().getAccount();
        EmailBindingActivity.start(from);
        EmailBindingActivity binding = next(from, EmailBindingActivity.class);
        ListView sources = (ListView) binding.findViewById(R.id.list);
        assertTrue(sources.getAdapter().getCount() >= 1);
        EmailSettingTipsActivity.start(from);
        next(from, EmailSettingTipsActivity.class);
        RegisterActivity.start(from, 1, "Demo", null);
        next(from, RegisterActivity.class);
        SignaturePreviewActivity.start(from, account.getProfile());
        next(from, SignaturePreviewActivity.class);
        CacheClearActivity.companion.start(from);
        next(from, CacheClearActivity.class);
        EnvironmentActivity.companion.start(from);
        next(from, EnvironmentActivity.class);
        // Reset is offered for cloud storage sources.
        String storageId = AccountService.getInstance().saveStorageSource("", "token", "demo@gmail.com",
                CloudStorageType.Dropbox).toBlocking().first().getId();
        AccountResetActivity.Companion.start(from, storageId);
        AccountResetActivity reset = next(from, AccountResetActivity.class);
        // The reset screen must have created its content fragment's view.
        assertNotNull(reset.getSupportFragmentManager().findFragmentById(R.id.content).getView());
        // SecurityActivity is started with a plain intent.
        from.startActivity(new Intent(from, SecurityActivity.class));
        SecurityActivity security = next(from, SecurityActivity.class);
        assertFalse(((TextView) security.findViewById(R.id.privacyText)).getText().toString().isEmpty());
    }

    /**
     * FreshApplication clears the chat login flag before start-up, so start-up does not connect as
     * an earlier test's user.
     */
    @Test
    @Config(application = ChatTestKit.FreshApplication.class)
    public void textSharedFromAnotherAppIsSentToTheChosenChat() throws Exception {
        // The chat client an earlier test left open is closed, so the login connects as this user.
        ChatTestKit.settleStartUpConnect();
        // Clears the chat server after the earlier connects have settled, so this test's login is
        // the only session.
        SendBird.resetForStandIn();
        loggedIn();
        await(() -> SendBird.getConnectionState() == SendBird.ConnectionState.OPEN);
        // A channel with the logged-in user and one other member, known by the url share_test.
        GroupChannel.createChannelForStandIn("share_test", "", Arrays.asList(ChatTestKit.chatId(LocalMailServer.EMAIL), ChatTestKit.chatId("friend@example.com")));
        ChatConversationService chats = ChatService.getConversationService();
        // Results and errors of the refresh are ignored; the await below only needs the
        // conversation to appear.
        chats.refreshRemoteConversations().subscribe(c -> { }, e -> { });
        await(() -> chats.findConversation("share_test", true) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared text");
        SendActionActivity send = screens.build(SendActionActivity.class, share).setup().get();
        // The send screen first asks for a chat to be chosen, through an activity started for a
        // result.
        ShadowActivity.IntentForResult select = shadowOf(send).getNextStartedActivityForResult();
        assertNotNull(select);
        // Choosing share_test sends the shared text there and finishes the send screen.
        shadowOf(send).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("channel_url", "share_test"));
        await(() -> GroupChannel.getChannelForStandIn("share_test").getLastMessage() != null);
        assertEquals("shared text", ((UserMessage) GroupChannel.getChannelForStandIn("share_test").getLastMessage()).getMessage());
        assertTrue(send.isFinishing());
    }

    @Test
    public void pushAndAttachmentSettingsArePersisted() throws Exception {
        loggedIn();
        EmailPushSettingsActivity push = screens.build(EmailPushSettingsActivity.class).setup().get();
        ListView pushList = (ListView) push.findViewById(R.id.emailPushListView);
        // The row is built straight from the adapter, not laid out in the list. Checking its
        // switch runs the switch's listener.
        View row = pushList.getAdapter().getView(0, null, pushList);
        ((SwitchCompat) row.findViewById(R.id.emailPushSwitch)).setChecked(true);
        // Push must end up enabled on the account's first e-mail source.
        await(() -> AccountService.getInstance().getAccount().getEmailSources().get(0).isPnEnabled());

        AttachmentDownloadSettingsActivity attachments = screens.build(AttachmentDownloadSettingsActivity.class).setup().get();
        ListView choices = (ListView) attachments.findViewById(R.id.listView);
        // Picks the first choice. The saved value must then read 1, not the default 2 passed to
        // getInt3.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Services.getPreferencesManager().getAppPreferences().getInt3("auto_download_attachment_type", 2));
    }
}
