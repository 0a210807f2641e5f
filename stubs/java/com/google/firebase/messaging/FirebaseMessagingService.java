// Stand-in for Firebase messaging's FirebaseMessagingService (com.google.firebase.messaging). A message reaches the
// app the way FCM hands it over: an Intent with the action "com.google.firebase.MESSAGING_EVENT", whose extras are
// the message's data, started on the app's service (declared for that action). The service turns the extras into
// a RemoteMessage and calls onMessageReceived (here on the calling thread), then stops itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
