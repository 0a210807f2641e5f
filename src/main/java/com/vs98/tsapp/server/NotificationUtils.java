/*
 * Posts or signals a push message, held as a lazily created singleton. notify registers a
 * notification channel on API 26 and up, then builds a MainActivity intent carrying the message as
 * the parcelable "pushMsg". In the foreground it vibrates and passes the message to the PushMsgCB
 * callback, throttled by lastPushTime; otherwise it posts a system notification under the given id
 * that opens MainActivity when tapped. cancel removes a notification by id, but only once notify
 * has fetched the manager.
 */
package com.vs98.tsapp.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.blankj.utilcode.utils.AppUtils;
import com.vs98.tsapp.MainActivity;
import com.vs98.tsapp.R;
import com.vs98.tsapp.bean.custom_content;

public class NotificationUtils {

    /**
     * Receives each message that arrives while the app is in the foreground and is not throttled.
     */
    public interface PushMsgCB{
        void  pushMsg(custom_content msgBean);
    }
    /**
     * Starts at 0, so the first foreground push always vibrates.
     */
    private long lastPushTime;
    private static NotificationUtils notificationUtils = null;
    private Notification notification;
    private NotificationManager notificationManager;
    private PushMsgCB pushMsgCB;
    private static final String TAG = "NotificationUtils";

    public void setPushMsgCB(PushMsgCB pushMsgCB) {
        this.pushMsgCB = pushMsgCB;
    }

    private NotificationUtils() {

    }


    public static NotificationUtils getInstance() {
        if (notificationUtils == null)
            notificationUtils = new NotificationUtils();
        return notificationUtils;
    }

    public void notify(Context context, String title, custom_content msgBean, int icon, int notificationId) {
        if(Build.VERSION.SDK_INT >= 26){
            // This channel id must equal the one passed to setChannelId below, or on API 26 and up
            // the notification has no valid channel.
            NotificationChannel mChannel = new NotificationChannel("com.vs98.tsapp", "Channel Two", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }else {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("pushMsg",msgBean);
        intent.putExtras(bundle);
        // If AppUtils.isAppForeground(context) is true, no system notification is posted. The device vibrates and the
        // callback runs instead, at most once per quiet minute.
        if (AppUtils.isAppForeground(context)) {
            // The limit is 1000 * 60 = 60000 ms. lastPushTime is reset on every call here, so
            // with pushes arriving every 30 s only the first one vibrates.
            if (System.currentTimeMillis() - lastPushTime > 1000 * 60) {
                // The pattern waits 100 ms, vibrates 400 ms, pauses 100 ms and vibrates 400 ms; -1
                // plays it once without repeating.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {100, 400, 100, 400};
                vibrator.vibrate(pattern, -1);
                if (pushMsgCB!=null) {
                    Log.i(TAG, "notify: 回调消息Msg信息成功! msgBean = [" + msgBean.toString() + " ]");
                    pushMsgCB.pushMsg(msgBean);
                }
            }
            lastPushTime = System.currentTimeMillis();
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent whose extras are replaced, so tapping an older notification opens
            // MainActivity with the newest pushMsg.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder notificationBuilder = new Notification.Builder(context);
            notificationBuilder.setContentTitle(title).setContentText(context.getResources().getString(R.string.msg_center_happen)).
                    setContentIntent(pendingIntent).setTicker(context.getResources().getString(R.string.msg_center_Vmd)).
                    setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon);
            if(Build.VERSION.SDK_INT >= 26){
                notificationBuilder.setChannelId("com.vs98.tsapp");
            }
            notification = notificationBuilder.build();
            // Assigning flags replaces whatever the builder set; ONLY_ALERT_ONCE keeps a re-post
            // under the same id from sounding again.
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            // DEFAULT_ALL asks for the default sound, vibration and lights; on API 26 and up the
            // channel settings govern these instead.
            notification.defaults = Notification.DEFAULT_ALL;
            notificationManager.notify(notificationId, notification);
        }
    }

    public void cancel(int notificationId) {
        // Before the first notify the manager is null and the call does nothing.
        if (notificationManager != null)
            notificationManager.cancel(notificationId);
    }
}
