package me.belrora.yoc.app.model.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import d.q;

import java.util.Map;

import me.belrora.yoc.app.model.Events;
import me.belrora.yoc.app.model.notification.NotificationData;
import me.belrora.yoc.app.model.notification.NotificationIntentService;
import me.belrora.yoc.support.util.AppLog;

import org.a.a.c_2;

@q(a = 1, b = {1, 1, 1}, c = {1, 0, 0}, d = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0016\u00a8\u0006\u0007", e = {"Lme/belrora/yoc/app/model/fcm/YocFirebaseMessagingService;", "Lcom/google/firebase/messaging/FirebaseMessagingService;", "()V", "onMessageReceived", "", "message", "Lcom/google/firebase/messaging/RemoteMessage;", "app-compileProdEncryptedReleaseKotlin"})
public final class YocFirebaseMessagingService
        extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(@c_2 RemoteMessage message)
    {
        if(message!=null)
        {
            Map<String, String > map=message.getData();
            if(map!=null)
            {
                Map<String, String > data=map;
                String title=data.get("title");
                String content=data.get("body");
                String authToken=data.get("to");
                String sourceId=data.get("sid");
                String messageUid=data.get("uid");
                // only messages that carry both a source id and a message uid raise the event
                if(sourceId!=null&&!d.m.q.a(sourceId))
                {
                    if(messageUid!=null&&!d.m.q.a(messageUid))
                    {
                        de.greenrobot.event.c_2.a().e(
                                new Events.NotificationMessageArrivedEvent());
                    }
                }
                AppLog.debug("YocFirebaseMessagingService", (("notification arrived, title is "+title)+", content is ")+content+", sid is "+sourceId+", uid is "+messageUid);
                Intent service=new Intent(getApplicationContext(), NotificationIntentService.class);
                service.setAction(NotificationIntentService.ACTION_BUILD_NOTIFICATION);
                service.putExtra("data",
                        (Parcelable) new NotificationData(title, content, authToken, sourceId, messageUid));
                ComponentName componentName=getApplicationContext().startService(service);
            }
        }
    }
}
