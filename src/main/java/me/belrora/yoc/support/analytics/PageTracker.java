package me.belrora.yoc.support.analytics;

import android.os.SystemClock;

import me.belrora.yoc.support.util.AppLog;

/**
 * The app's pages: onPageStart when one shows, onPageEnd when it goes, which logs how long it was
 * shown.
 */
public enum PageTracker {
    TabMessages, TabContacts, TabSettings, ConversationDetail, ContactProfile, InviteTeammates, ComposeNew, ComposeReply, ComposeReplyAll, ComposeForward, LoginSourceSettings, AddSourceSettings, UpdateSourceSettings;

    private long startedAt = -1;

    public void onPageStart() {
        startedAt = SystemClock.elapsedRealtime();
        AppLog.info("PageTracker", name() + " start");
    }

    public void onPageEnd() {
        if (startedAt >= 0) {
            AppLog.info("PageTracker", name() + " end after " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }
}
