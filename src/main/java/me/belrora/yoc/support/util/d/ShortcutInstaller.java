/*
 * Places a launcher shortcut for the calling activity at most once per preferences file.
 * addShortcut reads and then sets a boolean flag in private SharedPreferences, then asks
 * hasShortcut whether the launcher favorites provider already holds a row titled with the app
 * label. Only when no such row is found does it broadcast an INSTALL_SHORTCUT intent. The flag is
 * written before that check, so later calls return at once even when no broadcast was sent.
 */
package me.belrora.yoc.support.util.d;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import me.belrora.yoc.R;

import org.jetbrains.annotations.NotNull;

public final class ShortcutInstaller {

    /**
     * Name of the preferences file that holds the one-time flag; the key below is the boolean that
     * addShortcut reads and writes.
     */
    private static String SHORTCUT_PREFERENCES = "me.belrora.yoc.support.util.shortcut";
    private static String PREFERENCE_SHORTCUT_INSTALLED = "shortcut_installed";

    public static final void addShortcut(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        SharedPreferences prefs = activity.getSharedPreferences(SHORTCUT_PREFERENCES, 0);
        if (!prefs.getBoolean(PREFERENCE_SHORTCUT_INSTALLED, false)) {
            // commit() writes synchronously, so the flag is stored before the broadcast and any
            // later call sees true and does nothing.
            prefs.edit().putBoolean(PREFERENCE_SHORTCUT_INSTALLED, true).commit();
            if (!hasShortcut((Context) activity)) {
                Intent shortcutIntent = new Intent();
                // The inner intent relaunches this exact activity class as a MAIN/LAUNCHER entry,
                // and it is what the shortcut opens.
                shortcutIntent.setClassName(activity.getApplicationContext(), activity.getClass().getName());
                shortcutIntent.addCategory("android.intent.category.LAUNCHER");
                shortcutIntent.setAction("android.intent.action.MAIN");
                Intent intent = new Intent();
                intent.putExtra("android.intent.extra.shortcut.INTENT", (Parcelable) shortcutIntent);
                intent.putExtra("android.intent.extra.shortcut.NAME", activity.getString(R.string.app_name));
                intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                        (Parcelable) Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), R.mipmap.ic_launcher));
                intent.putExtra("duplicate", false);
                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                activity.getApplicationContext().sendBroadcast(intent);
            }

        }
    }

    /**
     * Returns true only for a non-null cursor with at least one row, so a null cursor counts as no
     * shortcut. If reading the app label throws, the title used as the selection argument stays
     * null.
     */
    private static final boolean hasShortcut(Context cx) {
        String title = (String) null;
        try {
            PackageManager packageManager = cx.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(cx.getPackageName(), 128);
            CharSequence label = packageManager.getApplicationLabel(appInfo);
            title = label.toString();
        } catch (Exception e) {
            // the title stays null when the label cannot be read
        }

        String AUTHORITY = "content://com.android.launcher2.settings/favorites?notify=true";
        Uri CONTENT_URI = Uri.parse(AUTHORITY);
        ContentResolver resolver = cx.getContentResolver();
        String[] projection = (String[]) null;
        String[] selectionArgs = new String[]{title};
        Cursor c = resolver.query(CONTENT_URI, projection, "title=?", (String[]) selectionArgs, (String) null);
        boolean found;
        if (c != null && c.getCount() > 0) {
            found = true;
        } else {
            found = false;
        }

        if (c != null) {
            c.close();
        }

        return found;
    }
}
