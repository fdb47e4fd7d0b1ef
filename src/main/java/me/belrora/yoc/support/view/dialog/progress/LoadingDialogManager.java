package me.belrora.yoc.support.view.dialog.progress;

import android.content.Context;
import android.os.Handler;

public enum LoadingDialogManager {
    INSTANCE;

    private LoadingDialog dialog;
    private final Handler handler = new Handler();

    private long lastShowTime;

    /**
     * Returns true within 400 ms of the last recorded time and leaves that time unchanged.
     * Otherwise it records now and returns false.
     */
    boolean isTooFrequent() {
        if ((System.currentTimeMillis() - lastShowTime) < 400) {
            return true;
        }
        lastShowTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Every call creates a new dialog and overwrites the reference, so only the latest one is
     * reachable through dismiss.
     */
    public void show(Context context) {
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
