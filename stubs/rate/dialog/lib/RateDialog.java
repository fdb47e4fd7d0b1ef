// Stand-in for the "rate this app" library rate.dialog.lib (no registry serves an artifact with
// this package). It hands every call on to the served com.github.hotchemi:android-rate (AppRate),
// which has the same calls: it counts launches and install days and shows its rate dialog.
package rate.dialog.lib;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

public final class RateDialog {

    private final AppRate appRate;

    private RateDialog(AppRate appRate) {
        this.appRate = appRate;
    }

    public static RateDialog with(Context context) {
        return new RateDialog(AppRate.with(context));
    }

    public RateDialog setLaunchTimes(int launchTimes) {
        appRate.setLaunchTimes(launchTimes);
        return this;
    }

    public RateDialog setInstallDays(int installDays) {
        appRate.setInstallDays(installDays);
        return this;
    }

    public RateDialog setRemindInterval(int remindInterval) {
        appRate.setRemindInterval(remindInterval);
        return this;
    }

    public RateDialog setShowLaterButton(boolean showLaterButton) {
        appRate.setShowLaterButton(showLaterButton);
        return this;
    }

    public void monitor() {
        appRate.monitor();
    }

    public static boolean showIfMeetsConditions(Activity activity) {
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
