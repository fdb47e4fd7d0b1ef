/*
 * Holds at most one loading dialog on the single enum instance, opened by show and closed and
 * released by dismiss; isTooFrequent records show times in lastShowTime.
 */
package me.belrora.yoc.support.view.dialog.progress;

import android.content.Context;
import android.os.Handler;

public enum LoadingDialogManager {
    INSTANCE;

    private LoadingDialog dialog;
    /**
     * Created when the enum initializes, so first use must be on a thread with a Looper.
     */
    private final Handler handler = new Handler();

    private long lastShowTime;

    /**
     * Within 400 ms of lastShowTime it returns true and leaves the time; otherwise it stores now.
     * E.g. last 1000, now 1300: true; now 1500: false, and last becomes 1500.
     */
    boolean isTooFrequent() {
        if ((System.currentTimeMillis() - lastShowTime) < 400) {
            return true;
        }
        lastShowTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Every call dismisses any dialog still held, then creates a new one and keeps its reference
     * for dismiss.
     */
    public void show(Context context) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new LoadingDialog(context);
        dialog.setTitle(null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // 记录显示时间
        isTooFrequent();
    }

    public void dismiss() {
        if (dialog != null) {
            if (isTooFrequent()) {
                dialog.dismiss();
                dialog = null;
            } else {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
