/*
 * Builds a system notification from the NotificationData sent by the messaging service.
 * IntentService runs each intent on its worker thread, one at a time. The handler sets text,
 * lights, vibration and sound, picks the activity a tap opens (launch screen when the account's
 * database needs an upgrade, otherwise the main screen) and marks it as a chat or email arrival.
 * For email messages, where source id and uid are both non-blank, it adds mark-seen and delete
 * buttons routed to NotificationHandlerService. NotificationData.hashCode() is the notification
 * id, so data with equal hash codes replace one notification.
 */
package me.belrora.yoc.app.model.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import me.belrora.yoc.R;
import me.belrora.yoc.account.model.Account;
import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.account.ui.LaunchScreenActivity;
import me.belrora.yoc.app.ui.MainActivity;
import me.belrora.yoc.support.db.DatabaseManager;
import me.belrora.yoc.support.util.StringUtils;

public class NotificationIntentService
        extends IntentService
{
    /**
     * The literal checked in onHandleIntent must stay equal to this value.
     */
    public static final String ACTION_BUILD_NOTIFICATION="yoc.action.BUILD_NOTIFICATION";
    public static final String CHAT_MESSAGE_ARRIVED="chat_message_arrived";
    public static final String EMAIL_MESSAGE_ARRIVED="email_message_arrived";

    public NotificationIntentService()
    {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Account account = AccountService.getInstance().getAccount();
        // Without the build action or a signed-in account the intent does nothing.
        if ((intent != null) && ("yoc.action.BUILD_NOTIFICATION".equals(intent.getAction())) && (account != null))
        {
            NotificationData notificationData = (NotificationData)intent.getParcelableExtra("data");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setContentTitle(notificationData.getTitle());
            builder.setContentText(notificationData.getContent());
            builder.setAutoCancel(true);
            // -16711936 is opaque green (0xFF00FF00); the light is on for 3000 ms and off for 100
            // ms.
            builder.setLights(-16711936, 3000, 100);
            // The first value is the start delay, then on and off alternate: three 100 ms pulses
            // 100 ms apart.
            builder.setVibrate(new long[] { 0L, 100L, 100L, 100L, 100L, 100L });
            // 2 is RingtoneManager.TYPE_NOTIFICATION, the default notification sound.
            builder.setSound(RingtoneManager.getDefaultUri(2));
            builder.setTicker(notificationData.getContent());
            // The incoming intent is no longer needed, so the variable is reused for the tap
            // target.
            intent = new Intent();
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, required to start an activity from a service
            // context.
            intent.setFlags(268435456);
            // The upgrade route opens LaunchScreenActivity as a launcher main entry instead of
            // MainActivity.
            if (DatabaseManager.INSTANCE.isNeedUpgrade(account))
            {
                intent.setClass(getApplicationContext(), LaunchScreenActivity.class);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setAction("android.intent.action.MAIN");
            }
            else
            {
                intent.setClass(getApplicationContext(), MainActivity.class);
            }
            // The keys equal EMAIL_MESSAGE_ARRIVED and CHAT_MESSAGE_ARRIVED; exactly one of them
            // is set to true.
            if ((StringUtils.isNotBlank(notificationData.getSourceId())) && (StringUtils.isNotBlank(notificationData.getMessageUid()))) {
                intent.putExtra("email_message_arrived", true);
            } else {
                intent.putExtra("chat_message_arrived", true);
            }
            // A small icon is required for the system to show the notification.
            builder.setSmallIcon(R.drawable.mipush_small_notification);
            // The request code is this notification's id, so each notification keeps its own
            // PendingIntent and extras; FLAG_UPDATE_CURRENT only refreshes the same notification's.
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), notificationData.hashCode(), intent, 134217728));
            if ((StringUtils.isNotBlank(notificationData.getSourceId())) && (StringUtils.isNotBlank(notificationData.getMessageUid())))
            {
                // The handler types are NotificationHandlerService's own constants. The request
                // codes, twice the notification id and one more, are distinct per notification and
                // per button, so no PendingIntent of another notification is overwritten.
                intent = new Intent(getApplicationContext(), NotificationHandlerService.class);
                // Both button intents carry the ids of the message and of this notification. With
                // a hash code of 7, the tap uses request code 7, mark-seen 14 and delete 15.
                intent.putExtra("source_id", notificationData.getSourceId());
                intent.putExtra("message_uid", notificationData.getMessageUid());
                intent.putExtra("handler_type", NotificationHandlerService.TYPE_MARK_SEEN);
                intent.putExtra("notification_id", notificationData.hashCode());
                intent.setAction("yoc.action.HANDLE_NOTIFICATION");
                // Icon 0 means the action shows only its label; 134217728 is FLAG_UPDATE_CURRENT.
                builder.addAction(0, getString(R.string.mark_seen), PendingIntent.getService(getApplicationContext(), 2 * notificationData.hashCode(), intent, 134217728));
                intent = new Intent(getApplicationContext(), NotificationHandlerService.class);
                intent.putExtra("source_id", notificationData.getSourceId());
                intent.putExtra("message_uid", notificationData.getMessageUid());
                intent.putExtra("handler_type", NotificationHandlerService.TYPE_DELETE);
                intent.putExtra("notification_id", notificationData.hashCode());
                intent.setAction("yoc.action.HANDLE_NOTIFICATION");
                builder.addAction(0, getString(R.string.delete), PendingIntent.getService(getApplicationContext(), 2 * notificationData.hashCode() + 1, intent, 134217728));
            }
            ((NotificationManager)getApplicationContext().getSystemService("notification")).notify(notificationData.hashCode(), builder.build());
        }
    }
}
