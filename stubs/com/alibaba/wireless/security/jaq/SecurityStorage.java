// Stand-in for the Alibaba JAQ security SDK (vendor download with native code, not served by any
// registry): an encrypted key-value store. Values live AES-encrypted (see AesCodec) in a private
// SharedPreferences file, under a random key made on first use and kept in a second private file.
package com.alibaba.wireless.security.jaq;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Base64;

public class SecurityStorage {

    private static final String VALUES_FILE = "jaq_security_storage";
    private static final String KEY_FILE = "jaq_security_storage_key";
    private static final String KEY_ENTRY = "k";

    private final Context context;
    private final SecurityCipher cipher;

    public SecurityStorage(Context context) {
        this.context = context;
        this.cipher = new SecurityCipher(context);
    }

    /** Stores value under key, replacing any earlier value; true when it was written. */
    public boolean putString(String key, String value) throws JAQException {
        requireKey(key);
        if (value == null) {
            throw new JAQException("value is null", JAQException.ERROR_INVALID_PARAM);
        }
        return values().edit().putString(key, cipher.encryptString(value, storageKey())).commit();
    }

    /** The value stored under key; JAQException ERROR_NO_SUCH_KEY when there is none. */
    public String getString(String key) throws JAQException {
        requireKey(key);
        String stored = values().getString(key, null);
        if (stored == null) {
            throw new JAQException("no value for " + key, JAQException.ERROR_NO_SUCH_KEY);
        }
        return cipher.decryptString(stored, storageKey());
    }

    public void removeString(String key) throws JAQException {
        requireKey(key);
        values().edit().remove(key).commit();
    }

    private static void requireKey(String key) throws JAQException {
        if (key == null || key.isEmpty()) {
            throw new JAQException("key is empty", JAQException.ERROR_INVALID_PARAM);
        }
    }

    private SharedPreferences values() throws JAQException {
        return SecurityInit.contextOr(context).getSharedPreferences(VALUES_FILE, Context.MODE_PRIVATE);
    }

    private String storageKey() throws JAQException {
        SharedPreferences keys = SecurityInit.contextOr(context).getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        synchronized (SecurityStorage.class) {
            String key = keys.getString(KEY_ENTRY, null);
            if (key == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                key = Base64.getEncoder().encodeToString(random);
                keys.edit().putString(KEY_ENTRY, key).commit();
            }
            return key;
        }
    }
}
