/*
 * Gives typed get and put methods over a SharedPreferences file that each subclass provides
 * through getPrefs. Plain methods read and write that file, and their writes are committed through
 * apply. Encrypted methods bypass the file and store everything as strings in
 * StorageCrypto.INSTANCE, keyed by the key alone. Numbers, booleans and objects in the encrypted
 * store are converted to and from text, and objects in either store go through JSON via AppUtils.
 */
package me.belrora.yoc.support.preferences;

import android.content.SharedPreferences;

import com.seldatra.mmn.cache.StorageCrypto;

import java.util.HashSet;
import java.util.Set;

import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.AppUtils;
import me.belrora.yoc.support.util.StringUtils;

/**
 * A wrapper for SharedPreferences
 */
public abstract class PreferencesBase {
    protected static final String PREFS_NAME = "BELRORA_SP";
    public static final String LAST_SHOWN_KEY = "lastShown";

    /**
     * Subclasses must return the file that every plain method uses; this class reads it on each
     * call and never caches it.
     */
    protected abstract SharedPreferences getPrefs();

    public boolean contains2(String key) {
            return getPrefs().contains(key);

    }


    public void remove2(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * Failures are logged and swallowed, so a missing key or a crypto error does not reach the
     * caller.
     */
    public void deleteEncrypted(String key) {
        try {
            StorageCrypto.INSTANCE.delete(key);
        } catch (Exception e) {
            AppLog.error("[deleteEnc]", e.getMessage());
        }
    }

    public String getString3(String key) {
        return getString4(key, "");
    }

    public String getString4(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public String getEncryptedString(String key) {
        return getEncryptedString(key, "");
    }

    /**
     * Any exception from decrypt, including one for a missing key, yields defValue. The
     * one-argument form passes an empty string, which the typed getters below read as nothing
     * stored.
     */
    public String getEncryptedString(String key, String defValue) {
        try {
            return StorageCrypto.INSTANCE.decrypt(key);
        } catch (Exception e) {
            return defValue;
        }
    }

    public void putString2(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Unlike the plain putters, errors from encryption reach the caller as checked exceptions.
     */
    public void putEncryptedString(String key, String value) throws Exception {
        StorageCrypto.INSTANCE.encrypt(key, value);
    }

    public int getInt2(String key) {
        return getInt3(key, 0);
    }

    public int getInt3(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public int getEncryptedInt(String key) {
        return getEncryptedInt(key, 0);
    }

    /**
     * Example: a stored "42" returns 42 and nothing stored returns defValue; text that is not an
     * integer makes Integer.valueOf throw NumberFormatException.
     */
    public int getEncryptedInt(String key, int defValue) {
        String value = getEncryptedString(key);
        return value.isEmpty() ? defValue : Integer.valueOf(value);
    }

    public void putInt2(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void putEncryptedInt(String key, int value) throws Exception {
        putEncryptedString(key, String.valueOf(value));
    }

    public long getLong2(String key) {
        return getLong3(key, 0);
    }

    public long getLong3(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public long getEncryptedLong(String key) {
        return getEncryptedLong(key, 0);
    }

    public long getEncryptedLong(String key, long defValue) {
        String value = getEncryptedString(key);
        return value.isEmpty() ? defValue : Long.valueOf(value);
    }

    public void putLong2(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void putEncryptedLong(String key, long value) throws Exception {
        putEncryptedString(key, String.valueOf(value));
    }

    public float getFloat2(String key) {
        return getFloat3(key, 0);
    }

    public float getFloat3(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }

    public float getEncryptedFloat(String key) {
        return getEncryptedFloat(key, 0);
    }

    /**
     * Same conversion as getEncryptedInt: 2.5f is stored as "2.5" and reads back as 2.5, and an
     * empty result gives defValue.
     */
    public float getEncryptedFloat(String key, float defValue) {
        String value = getEncryptedString(key);
        return value.isEmpty() ? defValue : Float.valueOf(value);
    }

    public void putFloat2(String key, float value) {
        getPrefs().edit().putFloat(key, value).apply();
    }

    public void putEncryptedFloat(String key, float value) throws Exception {
        putEncryptedString(key, String.valueOf(value));
    }

    public boolean getBoolean2(String key) {
        return getBoolean3(key, false);
    }

    public boolean getBoolean3(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * Flags are stored as the strings "1" and "0", not as booleans, so only "1" reads true and a
     * missing key reads false; a non-string value under the key makes getString throw
     * ClassCastException.
     */
    public boolean getFlag(String key) {
        return getPrefs().getString(key, "0").equals("1");
    }
    public void putFlag(String key,boolean flag) {
        getPrefs().edit().putString(key,flag?"1":"0").apply();
    }

    public boolean getEncryptedBoolean(String key) {
        return getEncryptedBoolean(key, false);
    }

    public boolean getEncryptedBoolean(String key, boolean defValue) {
        // Only "true", in any case, gives true; nothing stored gives defValue.
        String value = getEncryptedString(key);
        return value.isEmpty() ? defValue : Boolean.valueOf(value);
    }

    public void putBoolean2(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void putEncryptedBoolean(String key, boolean value) throws Exception {
        putEncryptedString(key, String.valueOf(value));
    }

    public <T> T getObject(Class<T> classOfT, String key) {
        return getObject(classOfT, key, null);
    }

    /**
     * Returns def when the stored JSON is blank or AppUtils.fromJson gives null; the two-argument
     * form passes null as def.
     */
    public <T> T getObject(Class<T> classOfT, String key, T def) {
        String json = getString3(key);
        if (!StringUtils.isBlank(json)) {
            T object = AppUtils.fromJson(json, classOfT);
            if (object != null) {
                return object;
            }
        }
        return def;
    }

    public <T> T getEncryptedObject(Class<T> classOfT, String key) {
        return getEncryptedObject(classOfT, key, null);
    }

    public <T> T getEncryptedObject(Class<T> classOfT, String key, T def) {
        // The null default means a failed decrypt returns def, while an empty decrypted string
        // still goes to fromJson.
        String json = getEncryptedString(key, null);
        if (json != null) {
            T object = AppUtils.fromJson(json, classOfT);
            if (object != null) {
                return object;
            }
        }
        return def;
    }

    public <T> void putObject(String key, T value) {
        putString2(key, AppUtils.toJson(value));
    }

    public void putEncryptedObject(String key, Object value) throws Exception {
        putEncryptedString(key, AppUtils.toJson(value));
    }

    public void putStringSet2(String key, Set<String> values) {
        getPrefs().edit().putStringSet(key, values).apply();
    }

    /**
     * A missing key returns a new empty HashSet, never null.
     */
    public Set<String> getStringSet2(String key) {
        return getPrefs().getStringSet(key, new HashSet<>());
    }


}
