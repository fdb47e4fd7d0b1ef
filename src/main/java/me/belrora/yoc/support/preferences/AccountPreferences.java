/*
 * Holds one account's settings in a private SharedPreferences file and passes that file to
 * PreferencesBase through getPrefs, so the base class's plain getters and setters read and write
 * it.
 */
package me.belrora.yoc.support.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityStorage;

import me.belrora.yoc.app.model.Application;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.ui.ContextKit;
import me.belrora.yoc.support.util.AppLog;
import me.belrora.yoc.support.util.HashUtils;
import me.belrora.yoc.support.util.StringUtils;

/**
 * A wrapper for SharedPreferences
 */
public class AccountPreferences extends PreferencesBase {

    private SharedPreferences prefs;


    /**
     * The file name is the hash of id, while the constructor below uses id unchanged, so the two
     * open different files for the same id.
     */
    public AccountPreferences(Context baseContext, String id) {
        this.prefs = openPrefs(baseContext, HashUtils.hash(id));
    }

    public AccountPreferences(String id) {
        this.prefs = openPrefs(Application.getInstance().getApplicationContext(), id);
    }

    @Override
    protected SharedPreferences getPrefs() {
        return prefs;
    }

    protected SharedPreferences openPrefs(final Context baseContext, final String id) {
        return baseContext.getSharedPreferences(id, Context.MODE_PRIVATE);
    }



    public void clear2() {
        prefs.edit().clear().apply();
    }


}
