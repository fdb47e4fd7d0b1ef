/*
 * Checks PromotionActivity, which shows a promotion's HTML page from the app assets in a WebView
 * and talks to it through a JavaScript interface registered as promotionHelper. start builds the
 * activity from three extras, promotion id, variant id and a settings JSON string, and the
 * activity loads the page for that promotion id. Once the page has loaded, the activity evaluates
 * a call to the page's run function with those values. The page answers through
 * promotionHelper.onResult, which finishes the screen; against a BackendStandIn the answer is
 * kept, so checkPromotionStateO then reports the promotion disabled. Back first steps through the
 * WebView history, and a load error closes the screen.
 */
package me.belrora.yoc.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Scanner;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.support.util.PromotionState;
import me.belrora.yoc.support.mailer.LocalMailServer;
import me.belrora.yoc.support.util.PromotionJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.backend.BackendStandIn;
import standin.backend.BackendStandIn.MailServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    private PromotionActivity start() {
        // Default run: variant "v2" with a one-key settings object.
        return start("v2", "{\"yes\":\"Sure\"}");
    }

    /**
     * The promotion id is always "promotion1", which selects the asset folder
     * promotions/promotion1 the page is loaded from.
     */
    private PromotionActivity start(String variantId, String settings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class)
                .putExtra(PromotionActivity.Companion.getEXTRA_PROMOTION_ID(), "promotion1")
                .putExtra(PromotionActivity.Companion.getEXTRA_VARIANT_ID(), variantId)
                .putExtra(PromotionActivity.Companion.getEXTRA_SETTINGS_JSON_STRING(), settings);
        return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
    }

    private static PromotionJsInterface promotionHelper(PromotionActivity activity) {
        // Looks the interface up by the name the page's script calls, "promotionHelper".
        return (PromotionJsInterface) shadowOf((WebView) activity.findViewById(R.id.webView))
                .getJavascriptInterface("promotionHelper");
    }

    @Test
    public void pageIsRunWithItsSettingsAndItsAnswerClosesTheScreen() throws Exception {
        PromotionActivity activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        String url = "file:///android_asset/promotions/promotion1/index.html";
        assertEquals(url, page.getLastLoadedUrl());
        // Reads the bundled page to check it defines run and answers through
        // promotionHelper.onResult, so the asset and the activity agree on both names.
        try (InputStream in = activity.getAssets().open("promotions/promotion1/index.html")) {
            // With the \A delimiter the whole stream is one token, so next() returns the full
            // file.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("function run(promotionId, variantId, settings)"));
            assertTrue(html.contains("promotionHelper.onResult(promotionId, variantId, '1')"));
        }

        // The shadow loads no page, so onPageFinished is called by hand; the ids go in quoted and
        // the settings JSON goes in unquoted, as an object literal.
        page.getWebViewClient().onPageFinished(webView, url);
        assertEquals("run('promotion1', 'v2', {\"yes\":\"Sure\"})", page.getLastEvaluatedJavascript());

        // Called directly, as the page's script would.
        promotionHelper(activity).onResult("promotion1", "v2", "1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAnswerIsKeptByTheBackendSoThePromotionIsNotOfferedAgain() throws Exception {
        // This test starts its own servers, and the finally block stops them even if an assertion
        // fails.
        LocalMailServer mail = LocalMailServer.startOnFreePorts();
        BackendStandIn backend = BackendStandIn.start();
        try {
            backend.putMailDomain("example.com",
                    new MailServer("imap", "none", LocalMailServer.HOST, mail.imapPort()),
                    new MailServer("smtp", "none", LocalMailServer.HOST, mail.smtpPort()));
            // The backend offers variant "v3" with its settings, and the activity is then started
            // with whatever state comes back.
            backend.putPromotion("promotion1", "v3", "{\"title\":\"Invite\"}");
            AccountService.getInstance().login$(LocalMailServer.EMAIL, LocalMailServer.PASSWORD, null, null, null)
                    .toBlocking().single();
            PromotionState state = AccountService.getInstance().checkPromotionStateO("promotion1").toBlocking().single();
            assertTrue(state.isEnabled());

            PromotionActivity activity = start(state.getVariantId(), state.getSettingsJsonString());
            // The answer "0" is sent as the page would send it.
            promotionHelper(activity).onResult("promotion1", state.getVariantId(), "0");

            assertTrue(activity.isFinishing());
            // Re-reads the state up to 400 times, 50 ms apart, about 20 seconds, until the backend
            // reports the promotion off.
            for (int i = 0; i < 400 && state.isEnabled(); i++) {
                Thread.sleep(50);
                state = AccountService.getInstance().checkPromotionStateO("promotion1").toBlocking().single();
            }
            assertFalse(state.isEnabled());
        } finally {
            backend.stop();
            mail.stop();
        }
    }

    @Test
    public void onlyBackLeavesThePageAfterWalkingItsHistory() {
        PromotionActivity activity = start();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webView));
        // the shadow keeps no history of its own: the loaded page, then a link followed on it
        page.pushEntryToHistory(page.getLastLoadedUrl());
        // With two history entries the WebView can go back once.
        page.pushEntryToHistory(page.getLastLoadedUrl() + "#more");

        // A key other than Back is not consumed as a close.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());

        // The first Back is spent on goBack while history remains, so the screen stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With the history walked back, the next Back finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageThatDoesNotLoadClosesTheScreen() {
        PromotionActivity activity = start();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // A load error reported to the WebViewClient for the promotion page finishes the screen.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -6, "net::ERR_FILE_NOT_FOUND",
                "file:///android_asset/promotions/promotion1/index.html");
        assertTrue(activity.isFinishing());
    }
}
