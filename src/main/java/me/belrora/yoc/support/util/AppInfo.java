package me.belrora.yoc.support.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Details of the app's own package, as the package manager reports them from the manifest.
 */
public final class AppInfo {

    public static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this cannot happen.
            throw new IllegalStateException(e);
        }
    }
}
