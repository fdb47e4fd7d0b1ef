/*
 * Drives ServerSdk over HTTP against BackendStandIn, which is started for each test with
 * example.com mapped to a GreenMail server on free ports, so a login is checked against a real
 * mailbox password. The test class registers itself on the default EventBus, and onEvent collects
 * the codes of every unauthorized event. The tests then compare those codes after calls with
 * expired, wrongly refreshed or unknown tokens. Other tests cover avatar upload and fetch, contact
 * sync in deltas, and conversations that become chat channels.
 */
package me.belrora.yoc.support.serversdk;

import android.graphics.Bitmap;

import com.sendbird.android.GroupChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.serversdk.api.entity.Account;
import me.belrora.yoc.support.serversdk.api.entity.ContactDelta;
import me.belrora.yoc.support.serversdk.api.error.ResultException;
import me.belrora.yoc.support.serversdk.api.response.LoginWithSourceResponse;
import me.belrora.yoc.support.serversdk.api.response.SyncContactsResponse;
import me.belrora.yoc.support.util.HashUtils;
import rx.Observable;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** ServerSdk against the backend stand-in on 127.0.0.1:18080, the app's base URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSdkTest {

    /**
     * Reuses the mail server's user, so the backend's password check succeeds against GreenMail.
     */
    private static final String EMAIL = LocalMailServer.EMAIL;
    private static final String FRIEND = "friend@example.com";

    private LocalMailServer mail;
    private BackendStandIn backend;
    private ServerSdk sdk;
    /**
     * Codes from ServerSdkUnauthorizedEvent, in the order they arrive.
     */
    private final List<Integer> unauthorized = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mail = LocalMailServer.startOnFreePorts();
        // The mail server starts first because the backend's domain entry needs its ports.
        backend = startBackend();
        sdk = new ServerSdk((Application) RuntimeEnvironment.getApplication());
        // Registration must come after the SDK exists and before any call, so that no unauthorized
        // event is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first stops events from a stopped backend reaching a finished test; the
        // backend stops before the mail server it points to.
        EventBus.getDefault().unregister(this);
        backend.stop();
        mail.stop();
    }

    /**
     * EventBus finds this handler by the method name onEvent and its parameter type.
     */
    public void onEvent(Events.ServerSdkUnauthorizedEvent event) {
        unauthorized.add(event.getCode());
    }

    private BackendStandIn startBackend() throws Exception {
        BackendStandIn standIn = BackendStandIn.start();
        // Gives the domain of EMAIL the mail server's IMAP and SMTP ports, which the login then
        // uses to check the password.
        standIn.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
        return standIn;
    }

    private Account login() {
        LoginWithSourceResponse response = sdk.login(1, 101, EMAIL, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
        assertTrue(response.isSuccessful());
        return response.getAccount();
    }

    private static Throwable errorOf(Observable<?> call) {
        try {
            call.toBlocking().single();
        } catch (RuntimeException e) {
            // Errors thrown through toBlocking() surface as a RuntimeException; for checked
            // exceptions the real error is its cause.
            return e.getCause() != null ? e.getCause() : e; // checked errors come wrapped
        }
        throw new AssertionError("no error");
    }

    @Test
    public void loginChecksThePasswordAtTheDomainsMailServer() {
        Account account = login();
        // The account's source carries the IMAP port taken from the domain entry, here the free
        // port chosen at startup.
        assertEquals(mail.imapPort(), account.getSources().get(0).getEndpoint().getIn().getPort());
        assertEquals("example.com", sdk.getCompany().toBlocking().single().getDomain());

        LoginWithSourceResponse wrong = sdk.login(1, 101, EMAIL, "wrong", null, null, null).toBlocking().single();
        // A wrong mailbox password gives fail reason 20001.
        assertEquals(20001, wrong.getFailReason());
        // A domain without settings: the settings failure proposes endpoints for the server-settings screen.
        LoginWithSourceResponse unknown = sdk.login(1, 101, "ann@nowhere.test", "pw", null, null, null).toBlocking().single();
        // A domain with no entry gives 20002, together with proposed endpoints built from the
        // domain, such as imap.nowhere.test.
        assertEquals(20002, unknown.getFailReason());
        assertEquals("imap.nowhere.test", unknown.getSourceEndpoint().getIn().getHost());
        assertTrue(sdk.getOAuthUrl("someone@gmail.com").toBlocking().single().getOAuthUrl().contains("login_hint="));
    }

    @Test
    public void expiredTokenIsRefreshedAndTakenUp() {
        Account account = login();
        // Every access token becomes invalid, while the refresh token stays usable.
        backend.expireAccessTokens();
        assertTrue(errorOf(sdk.getCompany()) instanceof ResultException);
        // Exactly one event with code 419 is raised for the rejected call.
        assertEquals(Collections.singletonList(419), unauthorized);

        // The refresh token is the account id, a colon, and the MD5 of "email:password".
        String rtoken = account.getId() + ":" + HashUtils.md5(EMAIL + ":" + LocalMailServer.PASSWORD);
        assertTrue(sdk.getAtoken(rtoken).toBlocking().single().isSuccessful());
        assertTrue(sdk.getCompany().toBlocking().single().isSuccessful());

        backend.expireAccessTokens();
        // A refresh token with the wrong hash is rejected, and the last event's code is 418.
        errorOf(sdk.getAtoken(account.getId() + ":wrong"));
        assertEquals(418, (int) unauthorized.get(unauthorized.size() - 1));
    }

    @Test
    public void unknownTokenReachesTheUnauthorizedListener() throws Exception {
        login();
        backend.stop();
        // The new instance has no record of the token from the earlier login, so the next call is
        // refused with 401.
        backend = startBackend(); // a new server that has never seen this token
        assertTrue(errorOf(sdk.checkAccountState(new Date(0))) instanceof ResultException);
        assertEquals(Collections.singletonList(401), unauthorized);
    }

    @Test
    public void avatarIsUploadedAndFetchedBack() {
        login();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG; the width read back after the upload must again be 4.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String avatarId = sdk.uploadAvatar(png.toByteArray()).toBlocking().single().getAvatarId();
        assertEquals(4, sdk.getAvatar(avatarId).toBlocking().single().getAvatar().getWidth());
    }

    @Test
    public void contactsSyncInDeltas() {
        login();
        Date now = new Date();
        // The third argument, 3, is the value read back below as toCount.
        ContactDelta delta = sdk.createContactDelta(FRIEND, null, 3, now, 1, now);
        SyncContactsResponse first = sdk.syncContacts(null, Collections.singletonList(delta)).toBlocking().single();
        assertEquals(FRIEND, first.getUpdatedContacts().get(0).getEmail());
        assertEquals(3, (int) first.getUpdatedContacts().get(0).getToCount());

        assertTrue(sdk.removeContact(FRIEND).toBlocking().single().isSuccessful()); // removes the contact
        // Passing the first sync's date asks only for changes since then, so the removal shows up
        // and there are no updates.
        SyncContactsResponse second = sdk.syncContacts(first.getLastSyncDate(), null).toBlocking().single();
        assertEquals(Collections.singletonList(FRIEND), second.getRemovedContactEmails());
        assertTrue(second.getUpdatedContacts().isEmpty());
    }

    @Test
    public void conversationIsCreatedAsChannelAndQuit() {
        login();
        // One invited member plus the creator makes a channel of two.
        String id = sdk.createConversation(Collections.singletonList(FRIEND)).toBlocking().single().getConversationId();
        assertNotNull(GroupChannel.getChannelForStandIn(id));
        assertEquals(2, GroupChannel.getChannelForStandIn(id).getMemberCount());

        assertEquals(id, sdk.quitConversation(id).toBlocking().single().getConversationId());
        assertEquals(1, GroupChannel.getChannelForStandIn(id).getMemberCount());
        // A second quit by a user who has already left is not successful.
        assertFalse(sdk.quitConversation(id).toBlocking().single().isSuccessful());
    }
}
