/*
 * Reads the enabled setting of the download provider package and treats the states checked in
 * isPackageEnabled as off. When it is off, shows a confirm dialog whose positive answer opens that
 * package's settings screen.
 */
package me.belrora.yoc.support.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import me.belrora.yoc.R;
import me.belrora.yoc.support.view.dialog.ConfirmDialogs;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action1;

/**
 * Checks whether the system download manager is enabled and, if not,
 * offers to open its settings page.
 */
public final class DownloadManagerChecker {

  private final String downloadManagerPackage = "com.android.providers.downloads";
  private final Context context;

  public DownloadManagerChecker(@NotNull Context context) {
    this.context = context;
  }

  /**
   * Returns the state found at call time without waiting for the dialog; the user's answer only
   * decides whether settings open.
   */
  public final boolean ensureEnabled() {
    boolean isEnabled = isPackageEnabled();
    if (!isEnabled) {
      ConfirmDialogs.showConfirm(this.context, "",
          context.getString(R.string.downloadManager_disabled),
          context.getString(android.R.string.ok),
          context.getString(android.R.string.cancel), Boolean.valueOf(true))
          .subscribe(new Action1<Boolean>() {
            public final void call(Boolean it) {
              if (it) {
                DownloadManagerChecker.this.openSettings();
              }
            }
          });
    }
    return isEnabled;
  }

  private final boolean isPackageEnabled() {
    int state = this.context.getPackageManager()
        .getApplicationEnabledSetting(this.downloadManagerPackage);
    boolean isEnabled = true;
    // 2 = disabled, 3 = disabled by user, 4 = disabled until used
    if (Build.VERSION.SDK_INT > 18) {
      if (state == 2 || state == 3 || state == 4) {
        isEnabled = false;
      }
    } else if (state == 2 || state == 3) {
      isEnabled = false;
    }

    return isEnabled;
  }

  private final void openSettings() {
    try {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.parse("package:" + downloadManagerPackage));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
      context.startActivity(intent);
    }
  }
}
