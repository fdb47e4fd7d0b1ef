package me.belrora.yoc.support.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import me.belrora.yoc.app.ui.ContextKit;

/**
 * Device settings that keep push notifications from reaching the user.
 */
public final class PushRestrictions {

    private PushRestrictions() {
    }

    /** The user turned off this app's notifications. */
    public static boolean isNotificationBlocked() {
        return !NotificationManagerCompat.from(context()).areNotificationsEnabled();
    }

    /** No Google Play services, which deliver the push messages. */
    public static boolean isPushUnsupported() {
        try {
            context().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Auto-sync is off for the whole device. */
    public static boolean isSyncPaused() {
        return !ContentResolver.getMasterSyncAutomatically();
    }

    /** The user restricted this app's background work. */
    public static boolean isAccountLocked() {
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= 28 && manager != null && manager.isBackgroundRestricted();
    }

    private static Context context() {
        return ContextKit.INSTANCE.getApplication();
    }
}
