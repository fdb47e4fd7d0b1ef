/*
 * Checks, for the Google and the Outlook authenticator alike, how codeFromCallbackUrl pulls the
 * authorization code out of a redirect URL, when it gives null instead, and that isCallbackUrl
 * rejects null.
 */
package me.belrora.yoc.account;

import org.junit.Test;

import me.belrora.yoc.account.model.GoogleOAuthenticator;
import me.belrora.yoc.account.model.OAuthenticator;
import me.belrora.yoc.account.model.OutlookOAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The OAuth sign-in page's redirect: the code the WebView hands to the login, for both providers.
 */
public class OAuthCallbackTest {

    /**
     * Both tests loop over this array, so each assertion has to hold for every authenticator in
     * it.
     */
    private final OAuthenticator[] authenticators = {new GoogleOAuthenticator(), new OutlookOAuthenticator()};

    @Test
    public void codeIsTakenFromTheRedirectUpToTheNextParameter() {
        for (OAuthenticator authenticator : authenticators) {
            // The code ends at the next '&': from code=4/abc&scope=mail only 4/abc is kept, slash
            // included.
            assertEquals("4/abc", authenticator.codeFromCallbackUrl("http://localhost/?code=4/abc&scope=mail"));
            // A code that comes after another parameter and is the last one runs to the end of the
            // URL.
            assertEquals("xyz", authenticator.codeFromCallbackUrl("http://localhost/?state=1&code=xyz"));
        }
    }

    @Test
    public void aRedirectWithoutCodeOrAnotherPageGivesNoCode() {
        for (OAuthenticator authenticator : authenticators) {
            assertNull(authenticator.codeFromCallbackUrl("http://localhost/?error=access_denied"));
            // A URL that carries a code but has another host, port and path also gives null.
            assertNull(authenticator.codeFromCallbackUrl("http://127.0.0.1:18080/oauth/google/approve?code=1"));
            assertFalse(authenticator.isCallbackUrl(null));
        }
    }
}
