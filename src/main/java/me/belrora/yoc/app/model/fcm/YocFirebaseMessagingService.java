/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a request for
 * NotificationIntentService. It reads title, body, recipient token, source id and message uid from
 * the payload, wraps them in a NotificationData and starts the service with the build-notification
 * action, so the notification is built off this callback. When both source id and uid are
 * non-blank it also posts a NotificationMessageArrivedEvent on the default EventBus. New push
 * tokens are stored in the app preferences.
 */
package me.belrora.yoc.app.model.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.belrora.yoc.account.model.AccountService;
import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.Services;
import me.belrora.yoc.app.model.notification.NotificationData;
import me.belrora.yoc.app.model.notification.NotificationIntentService;
import me.belrora.yoc.support.util.AppLog;

import org.jetbrains.annotations.Nullable;

public final class YocFirebaseMessagingService
        extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(@Nullable RemoteMessage message)
    {
        // A null message or a null data map ends the call with no event, log or notification.
        if(message!=null)
        {
            Map<String, String > map=message.getData();
            if(map!=null)
            {
                Map<String, String > data=map;
                String title=data.get("title");
                String content=data.get("body");
                // The "to" key is passed on as the third NotificationData argument; missing keys
                // arrive as null.
                String authToken=data.get("to");
                String sourceId=data.get("sid");
                String messageUid=data.get("uid");
                // only messages that carry both a source id and a message uid raise the event
                if(sourceId!=null&&!kotlin.text.StringsKt.isBlank(sourceId))
                {
                    if(messageUid!=null&&!kotlin.text.StringsKt.isBlank(messageUid))
                    {
                        de.greenrobot.event.EventBus.getDefault().post(
                                new Events.NotificationMessageArrivedEvent());
                    }
                }
                AppLog.debug("YocFirebaseMessagingService", (("notification arrived, title is "+title)+", content is ")+content+", sid is "+sourceId+", uid is "+messageUid);
                // The service runs the intent only when its action equals
                // ACTION_BUILD_NOTIFICATION, so the action must stay set. The data is sent even
                // when sid or uid is blank; the service then treats it as a chat message rather
                // than an email.
                Intent service=new Intent(getApplicationContext(), NotificationIntentService.class);
                service.setAction(NotificationIntentService.ACTION_BUILD_NOTIFICATION);
                service.putExtra("data",
                        (Parcelable) new NotificationData(title, content, authToken, sourceId, messageUid));
                ComponentName componentName=getApplicationContext().startService(service);
            }
        }
    }

    /**
     * Keeps the push token where AccountService.uploadDeviceToken reads it, so the next start or
     * login registers this device with the backend.
     */
    @Override
    public void onNewToken(String token)
    {
        Services.getPreferencesManager().getAppPreferences().putString2(AccountService.KEY_DEVICE_TOKEN, token);
    }
}
