/*
 * Checks at-rest encryption under Robolectric. StorageCrypto.INSTANCE turns strings into
 * ciphertext and back, and it rejects input it did not produce. AppPreferences keeps encrypted
 * entries and @Encrypt object fields out of the raw preference map. A string resource that does
 * not parse as a URL when read raw parses once read through ContextKit.
 */
package com.seldatra.mmn.cache;

import android.content.Context;

import com.alibaba.wireless.security.jaq.JAQException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.support.preferences.AppPreferences;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StorageCryptoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stringRoundTripAndNoPlainTextFallback() {
        // The text mixes non-ASCII letters with digits, so the round trip covers more than ASCII,
        // and the digits must not show up in the ciphertext.
        String cipher = StorageCrypto.INSTANCE.encrypt("Grüße, 42", context);
        assertFalse(cipher.contains("42"));
        assertEquals("Grüße, 42", StorageCrypto.INSTANCE.decrypt(cipher, context));
        // fail throws an AssertionError, which catch (Exception) does not take, so a decrypt that
        // hands plain text back still fails the test; a throw must be a JAQException.
        try {
            StorageCrypto.INSTANCE.decrypt("plain text", context);
            fail("plain text must not pass through decrypt");
        } catch (Exception e) {
            assertTrue(e instanceof JAQException);
        }
    }

    @Test
    public void encryptedPreferencesRoundTripWithoutPlainTextOnDisk() throws Exception {
        AppPreferences prefs = new AppPreferences(context);
        prefs.putEncryptedString("signature", "secret value");
        prefs.putEncryptedInt("count", 3);
        assertEquals("secret value", prefs.getEncryptedString("signature"));
        assertEquals(3, prefs.getEncryptedInt("count", 0));
        // Both the plain key name and the plain value must be absent from the raw map.
        Map<String, ?> stored = stored();
        assertFalse(stored.containsKey("signature"));
        assertFalse(stored.containsValue("secret value"));

        prefs.deleteEncrypted("signature");
        assertEquals("", prefs.getEncryptedString("signature"));
        // A missing value gives the caller's default instead of NumberFormatException.
        assertEquals(7, prefs.getEncryptedInt("missing", 7));
        assertEquals(true, prefs.getEncryptedBoolean("missing", true));

        // An account's @Encrypt fields are stored as ciphertext and read back in plain.
        Account account = new Account();
        account.setId("acc_1");
        account.accessToken = "token-secret";
        account.sources = new ArrayList<>();
        prefs.putObject("account", account);
        // The account's raw stored form, as a string, must not contain the token, yet getObject
        // must give the token back.
        assertFalse(stored().get("account").toString().contains("token-secret"));
        assertEquals("token-secret", prefs.getObject(Account.class, "account").accessToken);
    }

    private Map<String, ?> stored() {
        return context.getSharedPreferences("BELRORA_SP", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void hcStringIsStoredEncryptedAndReadThroughContextKit() throws Exception {
        String raw = context.getString(R.string.hc_api_base_url);
        // Read straight from resources, the value does not parse as a URL; read through
        // ContextKit, it parses and its host resolves to a loopback address.
        assertNull(HttpUrl.parse(raw));
        HttpUrl url = HttpUrl.parse(ContextKit.INSTANCE.getString(R.string.hc_api_base_url));
        assertTrue(InetAddress.getByName(url.host()).isLoopbackAddress());
    }
}
