// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is on
// Google's repository only; not served by any registry). There is no push transport here: a run
// delivers a message by starting the service with the payload as String extras, e.g.
// context.startService(new Intent(context, MyService.class).putExtra("title", "...")); each start
// hands a RemoteMessage built from the extras to onMessageReceived on the calling thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
