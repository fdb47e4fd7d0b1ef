/*
 * Records usage events and counts how often each one happens, using a private "analytics"
 * SharedPreferences file. The singleton INSTANCE holds that file once init has run, and each
 * static Event reaches it through INSTANCE when tracked. Tracking writes a log line with the event
 * name and its extras, then adds one to an int stored under the event's name. An event tracked
 * before init is still logged but is not counted.
 */
package me.belrora.yoc.support.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

import me.belrora.yoc.support.util.AppLog;

/**
 * The app's usage events. Each tracked event is logged with its extras and counted in the
 * "analytics" preferences file, once init has been given the application context.
 */
public final class AnalyticsEvents {
    public static final AnalyticsEvents INSTANCE = new AnalyticsEvents();

    private static final String TAG = "Analytics";

    /**
     * Stays null until init runs; Event.track checks for null and skips counting while it is null.
     */
    private SharedPreferences counts;

    private AnalyticsEvents() {
    }

    /**
     * Must run before events are counted, since counts made before it are not stored anywhere.
     */
    public void init(Context context) {
        counts = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    /** Keys of the extras that events carry. */
    public enum InviteKeys {
        invitedCount, totalCount, invitedPercent, variantId, detail_all, detail_single, reply, reply_all, forward
    }

    public static final class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void track() {
            // With no extras the log line holds the name and an empty map, e.g. "quit {}".
            track(Collections.<String, String>emptyMap());
        }

        public void track(Map<String, String> extras) {
            AppLog.info(TAG, name + " " + extras);
            // Read through INSTANCE because Event is a static nested class with no reference to
            // the singleton.
            SharedPreferences counts = INSTANCE.counts;
            if (counts != null) {
                // A missing key reads as 0, so the first track stores 1; a stored 4 becomes 5.
                // apply writes the change to disk asynchronously.
                counts.edit().putInt(name, counts.getInt(name, 0) + 1).apply();
            }
        }
    }

    /**
     * Each event's string name is also its key in the counts file, so two events given the same
     * name would share one count.
     */
    public static final Event addFilesInCompose = new Event("addFilesInCompose");
    public static final Event addFilesInDetailReply = new Event("addFilesInDetailReply");
    public static final Event changeSender = new Event("changeSender");
    public static final Event clickConventionalQuote = new Event("clickConventionalQuote");
    public static final Event clickLogin = new Event("clickLogin");
    public static final Event clickMessageRecipient = new Event("clickMessageRecipient");
    public static final Event clickSendInContactProfile = new Event("clickSendInContactProfile");
    public static final Event clickShareMenu = new Event("clickShareMenu");
    public static final Event clickShareMenuFailed = new Event("clickShareMenuFailed");
    public static final Event deleteMessage = new Event("deleteMessage");
    public static final Event deleteMessageSource = new Event("deleteMessageSource");
    public static final Event expandMessageRecipients = new Event("expandMessageRecipients");
    public static final Event inviteContact = new Event("inviteContact");
    public static final Event inviteTeammates = new Event("inviteTeammates");
    public static final Event loginProfile = new Event("loginProfile");
    public static final Event loginSuccess = new Event("loginSuccess");
    public static final Event promotion1Error = new Event("promotion1Error");
    public static final Event promotion1No = new Event("promotion1No");
    public static final Event promotion1Yes = new Event("promotion1Yes");
    public static final Event quit = new Event("quit");
    public static final Event reply = new Event("reply");
    public static final Event saveLoginProfile = new Event("saveLoginProfile");
    public static final Event searchMessages = new Event("searchMessages");
    public static final Event searchContacts = new Event("searchContacts");
    public static final Event selectSingleSource = new Event("selectSingleSource");
    public static final Event selectSourceSentTag = new Event("selectSourceSentTag");
    public static final Event selectSourceTrashTag = new Event("selectSourceTrashTag");
    public static final Event sendSuccessWithFiles = new Event("sendSuccessWithFiles");
    public static final Event sendWithoutSubject = new Event("sendWithoutSubject");
    public static final Event signaturePromotion = new Event("signaturePromotion");
}
