// Stand-in for the "rate this app" library rate.dialog.lib (no registry serves an artifact with
// this package). It counts launches and remembers the first-launch day in SharedPreferences, and
// showIfMeetsConditions shows a plain AlertDialog (Rate / Later / No thanks) once the app has been
// launched often enough, installed long enough and the last "Later" is old enough. "Rate" opens
// the store page of the app's package; "Rate" and "No thanks" stop further prompts.
package rate.dialog.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public final class RateDialog {

    static final String PREFS = "rate_dialog_lib";
    static final String KEY_INSTALL_DATE = "install_date";
    static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_REMIND_DATE = "remind_date";
    static final String KEY_OPT_OUT = "opt_out";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static RateDialog singleton;

    private final Context context;
    private int launchTimes = 10;
    private int installDays = 10;
    private int remindInterval = 1;
    private boolean showLaterButton = true;

    private RateDialog(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The one instance for the process; its settings apply to showIfMeetsConditions. */
    public static synchronized RateDialog with(Context context) {
        if (singleton == null) {
            singleton = new RateDialog(context);
        }
        return singleton;
    }

    public RateDialog setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RateDialog setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public RateDialog setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public RateDialog setShowLaterButton(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    /** Counts one launch; the first call also records the install (first-launch) time. */
    public void monitor() {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, now);
            editor.putLong(KEY_REMIND_DATE, now);
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public boolean shouldShowRateDialog() {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !prefs.contains(KEY_INSTALL_DATE)) {
            return false;
        }
        long now = System.currentTimeMillis();
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes
                && now - prefs.getLong(KEY_INSTALL_DATE, now) >= installDays * DAY_MILLIS
                && now - prefs.getLong(KEY_REMIND_DATE, now) >= remindInterval * DAY_MILLIS;
    }

    /** Shows the dialog on activity when the conditions hold; true when it was shown. */
    public static boolean showIfMeetsConditions(Activity activity) {
        RateDialog dialog = with(activity);
        if (activity.isFinishing() || !dialog.shouldShowRateDialog()) {
            return false;
        }
        dialog.show(activity);
        return true;
    }

    private void show(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", would you mind taking a moment to rate it?")
                .setCancelable(false)
                .setPositiveButton("Rate it now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                        openStore(activity);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                });
        if (showLaterButton) {
            builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    prefs.edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
                }
            });
        }
        builder.show();
    }

    private static void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException noBrowser) {
                // Neither a store nor a browser is installed: nothing can show the page.
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
