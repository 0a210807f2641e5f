// Stand-in for the JPush Android client's JPushInterface (cn.jpush.android.api). init gives this install a
// registration id (made once, kept in the stand-in's preferences) and tells the app's receivers with the JPush
// broadcasts; stopPush/resumePush switch delivery off and on (kept too). There is no JPush server: a push arrives
// through deliverNotification (stand-in only), which does what the JPush service does with a notification: it
// shows it in the tray and broadcasts NOTIFICATION_RECEIVED to the app; tapping it broadcasts NOTIFICATION_OPENED.
// Broadcasts go to this package's receivers for the action, with the extras the app reads. The install's tags (setTags,
// addTags, deleteTags) are kept in the stand-in's preferences.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String CHANNEL = "jpush";
    private static boolean debug;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // The id is made here from a random UUID and kept, unlike JPush, whose registration id
            // is assigned by the JPush server.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        prefs.edit().putBoolean("initialised", true).apply();
        if (debug) Log.d(TAG, "init: registration id " + id);
        send(context, new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", id));
        connection(context);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        connection(context);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        connection(context);
    }

    /**
     * The sequence is ignored and no result is reported, unlike JPush, which answers each tag
     * operation with its sequence through the app's JPushMessageReceiver.
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).apply();
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        all.addAll(tags);
        setTags(context, sequence, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        all.removeAll(tags);
        setTags(context, sequence, all);
    }

    private static boolean connected(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean("initialised", false) && !prefs.getBoolean("stopped", false);
    }

    private static void connection(Context context) {
        if (prefs(context).getBoolean("initialised", false)) {
            send(context, new Intent("cn.jpush.android.intent.CONNECTION")
                    .putExtra("cn.jpush.android.CONNECTION_CHANGE", connected(context)));
        }
    }

    private static void send(Context context, Intent intent) {
        if (debug) Log.d(TAG, "broadcast " + intent.getAction());
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /**
     * Stand-in only: a notification push with its alert text and its extras (a JSON string) reaches this install.
     * Returns the notification's id, or 0 when push was not started by init or is stopped (nothing is delivered).
     */
    public static int deliverNotification(Context context, String alert, String extras) {
        if (!connected(context)) {
            return 0;
        }
        SharedPreferences prefs = prefs(context);
        int id = prefs.getInt("last_notification_id", 0) + 1;
        prefs.edit().putInt("last_notification_id", id).apply();
        Intent received = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", id).putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.EXTRA", extras);
        Intent opened = new Intent(received).setAction("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(context.getPackageName());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        manager.notify(TAG, id, builder.build());
        send(context, received);
        return id;
    }
}
