/*
 * Runs a real login against the mail server from LocalMailServer and the backend started by
 * BackendStandIn. It then checks that a token passed to the FCM service's onNewToken is sent to
 * the backend once onAccountLogin runs. Progress is read from the KEY_DEVICE_TOKEN_REGISTED flag
 * in the app preferences.
 */
package me.belrora.yoc.app.model.fcm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.support.mailer.LocalMailServer;
import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The push token FCM hands the app is registered with the backend at the next login. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTokenTest {
    private LocalMailServer mail;
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        mail = LocalMailServer.startOnFreePorts();
        backend = BackendStandIn.start();
        // The backend maps example.com to the test mail server's IMAP and SMTP ports with security
        // "none", so a login on that domain can reach it.
        backend.putMailDomain("example.com",
                new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
    }

    @After
    public void stop() {
        backend.stop();
        mail.stop();
    }

    private static boolean registered() {
        return Services.getPreferencesManager().getAppPreferences().getFlag(AccountService.KEY_DEVICE_TOKEN_REGISTED);
    }

    @Test
    public void aNewTokenIsRegisteredAtLogin() throws Exception {
        Robolectric.buildService(YocFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        AccountService.getInstance().login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null)
                .toBlocking().single();
        // The login alone does not set the flag; registration waits for onAccountLogin.
        assertFalse(registered());

        Application.getInstance().onAccountLogin();

        // Registration finishes asynchronously, so the main looper is drained every 50 ms for at
        // most 400 rounds, about 20 seconds, before the final check.
        for (int i = 0; i < 400 && !registered(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(registered());
    }
}
