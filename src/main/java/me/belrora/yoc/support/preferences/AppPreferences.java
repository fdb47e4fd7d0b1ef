/*
 * Supplies PreferencesBase with the app-wide private SharedPreferences file named by PREFS_NAME.
 */
package me.belrora.yoc.support.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A wrapper for SharedPreferences
 */
public class AppPreferences extends PreferencesBase {
    protected SharedPreferences prefs;

    public AppPreferences(final Context context) {
        this.prefs = openPrefs(context);
    }


    private SharedPreferences openPrefs(final Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected SharedPreferences getPrefs() {
        return prefs;
    }


    public void savePassword(String password) {

        // Stores the value encrypted under LAST_SHOWN_KEY; any failure is rethrown as an unchecked
        // RuntimeException with a fixed message.
        try {
            putEncryptedString(LAST_SHOWN_KEY, password);
        } catch (Exception e) {
            throw new RuntimeException("save password failed");
        }
    }
}
