/*
 * Drives the app's push paths under Robolectric and checks their effects: simulated JPush
 * notifications, Firebase data messages run through the messaging service, and Baidu broadcasts.
 * After each push the tests check which rows land in the custom_content and Dev tables, which
 * alert dialog or notification appears, and which activity starts. The helpers build the payloads,
 * fake the process importance the receivers read, and backdate the NotificationUtils singleton's
 * last push time so that the next alert in front is let through. Singletons such as PushManager
 * keep state from one test to the next, so a test that needs a fresh start resets fields by
 * reflection first.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.firebase.iid.FirebaseInstanceId;
import com.vs98.tsapp.bean.Dev;
import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.PushManager;
import com.vs98.tsapp.server.MyFirebaseMessagingService;
import com.vs98.tsapp.server.NotificationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** Alarm pushes through JPush, Firebase and Baidu push, the message centre, and the push server registration. */
public class PushTest extends AppTestBase {
    /**
     * A uid that is never saved as a camera here, used to check what a push from an unsaved camera
     * does on each path.
     */
    private static final String UNKNOWN = "VSTA000009ZZZZZ";
    /** 2024-06-01 10:00:00 UTC, in seconds as the pushes carry it. */
    private static final int TIME = 1717236000;

    /**
     * Broadcasts, system services and the database are all reached through this Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the dev object that the JPush extras and the Firebase "dev" extra carry; the time is
     * quoted, so it travels as a string, e.g. dev("A", 5) gives {"uuid":"A","time":"5"}.
     */
    private static String dev(String uid, int time) {
        return "{\"uuid\":\"" + uid + "\",\"time\":\"" + time + "\"}";
    }

    /**
     * Simulates one data message stamped TIME: create then startCommand runs the service
     * synchronously, so its effects are visible on return.
     */
    private void firebase(String uid) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("dev", dev(uid, TIME))).create()
                .startCommand(0, 1);
    }

    /**
     * Sends the Baidu message broadcast to this package only, with uid, an empty alert and
     * event_time as an unquoted number, unlike the quoted time in dev().
     */
    private void baidu(String uid, int time) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("message_string", "{\"custom_content\":{\"uid\":\"" + uid + "\",\"event_time\":" + time
                        + ",\"alert\":\"\"}}"));
    }

    /** The app's process in front or not, as ActivityManager tells the receivers. */
    private void inFront(boolean front) {
        // The receivers' foreground check sees a single process named after the package;
        // FOREGROUND or CACHED importance decides front or background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /** A Baidu push reaches the screen in front once a quiet minute: the last one was a minute ago. */
    private static void quietMinute() {
        // The field is set on the uptime clock; 61 s rather than 60 leaves a second of margin past
        // the minute.
        ReflectionHelpers.setField(NotificationUtils.getInstance(), "lastPushTime", SystemClock.uptimeMillis() - 61000);
    }

    /**
     * Counts every row of the given table through the app's DBHelper singleton, to see what a push
     * stored.
     */
    private int count(Class<?> table) throws Exception {
        return DBHelper.getInstance(app).findAll(table).size();
    }

    /** The title of the alert MainActivity shows, or null when none shows. */
    private static String alertTitle() {
        // A dialog that was shown and then dismissed is still the latest one, so isShowing is
        // checked as well before the title is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.msgTitle)).getText().toString();
    }

    /**
     * The camera reaches the live view either as a serialized DevItem under alert_msg_dev or as a
     * plain devID string, depending on the path taken; both are accepted.
     */
    private static void assertOpens(String uid, Intent live) {
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        DevItem alerted = (DevItem) live.getSerializableExtra("alert_msg_dev");
        assertEquals(uid, alerted != null ? alerted.getDevID() : live.getStringExtra("devID"));
    }

    @Test
    public void jpushAlarmInFrontShowsTheAlertWhoseYesOpensTheCamera() throws Exception {
        Locale.setDefault(Locale.CHINA);
        saveCamera(CAM1, "Front door", "admin", "123456");
        MainActivity main = startApp().get();
        // The extras wrap the dev object under "dev"; the returned notification id is used below
        // to find and tap the posted notification.
        int id = JPushInterface.deliverNotification(app, "Motion", "{\"dev\":" + dev(CAM1, TIME) + "}");
        assertTrue(id > 0);
        idle(100);
        // The app is in front after startApp, so the saved camera's alert shows with its saved
        // name as the title.
        assertEquals("Front door", alertTitle());
        // The user taps the notification: the push is not stored again
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("JPush", id).contentIntent.send();
        idle(100);
        // The counts stay at one each: the delivery stored the message and the Dev, and the tap
        // added neither.
        assertEquals(1, count(custom_content.class));
        assertEquals(1, count(Dev.class));
        // Yes on the alert starts the live view for CAM1 from MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertOpens(CAM1, shadowOf(main).getNextStartedActivity());

        // An unknown camera's push is stored, and nothing else
        JPushInterface.deliverNotification(app, "Motion", "{\"dev\":" + dev(UNKNOWN, TIME) + "}");
        idle(100);
        // No alert shows for an unsaved camera, yet its message is stored: custom_content grows to
        // 2 while Dev stays at 1.
        assertNull(alertTitle());
        assertEquals(2, count(custom_content.class));
        assertEquals(1, count(Dev.class));
    }

    @Test
    public void firebaseAlarmInTheBackgroundStartsTheAppOnTheCamera() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        startApp();
        // From here on the app counts as in the background, so a push must start an activity
        // instead of showing a dialog.
        inFront(false);
        // A data message without the dev entry is ignored
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("other", "x")).create().startCommand(0, 1);
        // A push from an unsaved camera starts nothing.
        firebase(UNKNOWN);
        assertNull(shadowOf(app).getNextStartedActivity());
        firebase(CAM1);
        // The known camera's push starts an intent carrying its Dev as the parcelable "msgbean";
        // MainActivity is then built from that intent as a launch would do.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(CAM1, ((Dev) start.getParcelableExtra("msgbean")).getUuid());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Gives MainActivity time after setup to act on msgbean and start the live view.
        idle(200);
        assertOpens(CAM1, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void baiduAlarmNotifiesInTheBackgroundAlertsInFrontAndKeepsTwentyMessages() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        startApp();
        inFront(false);
        // A plain text message and one with no alert are no crash
        for (String message : new String[] {"hello", "{\"custom_content\":{\"uid\":\"" + UNKNOWN + "\"}}"}) {
            // "hello" is not JSON, and the second message has no event_time or alert; neither may
            // crash the receiver.
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                    .putExtra("message_string", message));
        }
        baidu(UNKNOWN, TIME);
        baidu(CAM1, TIME);
        idle(100);
        // Only CAM1's push is stored: on this path the unsaved camera's push and the malformed
        // ones leave no row.
        assertEquals(1, count(custom_content.class));
        // In the background the Baidu path posts a notification under id 9 with the camera's saved
        // name as its title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9);
        assertEquals("Front door", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's saved intent is replayed into a new MainActivity, which must open
        // CAM1 on its own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertOpens(CAM1, shadowOf(main).getNextStartedActivity());

        // In front, and with the quiet minute over, the next push shows an alert instead of a
        // notification.
        inFront(true);
        quietMinute();
        baidu(CAM1, TIME + 1);
        idle(100);
        assertEquals("Front door", alertTitle());
        // Twenty-three more pushes make 25 stored for CAM1 in all, and the table must be trimmed
        // to keep 20 rows.
        for (int i = 2; i < 25; i++) {
            baidu(CAM1, TIME + i);
        }
        idle(200);
        assertEquals(20, count(custom_content.class));
    }

    @Test
    public void messageCentreListsNewestFirstDeletesClearsAndFollowsBaiduPushes() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        // The messages are saved out of order (TIME, +2 h, +1 h), so the list's newest-first order
        // shows that it sorts.
        for (int time : new int[] {TIME, TIME + 7200, TIME + 3600}) {
            custom_content message = new custom_content();
            message.setUid(CAM1);
            message.setEvent_time(time);
            message.setAlert("Motion");
            DBHelper.getInstance(app).save(message);
        }
        final MainActivity main = startApp().get();
        main.findViewById(R.id.eight).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        // next(main) builds the activity that main started, here the message centre.
        MessageCenterActivity centre = this.<MessageCenterActivity>next(main).get();
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.msgRecycView);
        // Rows show the event time in the default time zone; seconds are multiplied by 1000L
        // because, e.g., (TIME + 7200) * 1000 overflows an int.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The date and time views joined by a space give the "yyyy-MM-dd HH:mm:ss" pattern
            // used below.
            shown[i] = text(row, R.id.msgDev) + " " + text(row, R.id.msgDate) + " " + text(row, R.id.msgTime);
        }
        // Each row's device text is the resource label, ": " and the camera's saved name.
        String name = centre.getString(R.string.remote_playback_dev_list_dev) + ": Front door ";
        assertEquals(name + format.format(new Date((TIME + 7200) * 1000L)), shown[0]);
        assertEquals(name + format.format(new Date((TIME + 3600) * 1000L)), shown[1]);
        assertEquals(name + format.format(new Date(TIME * 1000L)), shown[2]);

        // Deleting the top row removes the +2 h message from both the database and the adapter.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_to_delete).performClick();
        idle(100);
        assertEquals(2, count(custom_content.class));
        assertEquals(2, list.getAdapter().getItemCount());

        // With the quiet minute over, a Baidu push arriving while the centre is open must add a
        // row live, taking the adapter from 2 to 3.
        quietMinute();
        baidu(CAM1, TIME + 9000);
        idle(100);
        assertEquals(3, list.getAdapter().getItemCount());

        // Clearing asks for confirmation first; pressing it again with nothing left shows the
        // msg_center_empty toast instead.
        centre.findViewById(R.id.right_confirm_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(0, count(custom_content.class));
        assertEquals(0, list.getAdapter().getItemCount());
        centre.findViewById(R.id.right_confirm_text).performClick();
        idle(100);
        assertEquals(centre.getString(R.string.msg_center_empty), ShadowToast.getTextOfLatestToast());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pushOnRegistersTheFirebaseTokenAndMapsEachCameraPushOffUnmapsThem() throws Exception {
        // A new process: no push service chosen yet (an earlier test's may still be set)
        ReflectionHelpers.setField(PushManager.getInstance(), "pushType", null);
        // Starts the fake push server that records the app's requests, registered tokens and
        // camera mappings.
        startServer();
        // Installing a package with this name makes Google Play services look present when the app
        // chooses its push service.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        saveCamera(CAM1, "Front door", "admin", "123456");
        saveCamera(CAM2, "Garden", "admin", "admin");
        startApp();
        // The app registers its Firebase token with the push server on startup; the test waits
        // until the server holds it.
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> token.equals(server.token("")), 5000));

        CheckBox push = (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.baiDuPushSet);
        // The first click turns push off: the server must get an rm_mapping request for each saved
        // camera, each request ending in that camera's uid.
        push.performClick();
        assertTrue(waitFor(() -> server.received.stream().filter(r -> r.contains("cmd=rm_mapping")
                && (r.endsWith(CAM1) || r.endsWith(CAM2))).count() == 2, 5000));
        // Turning push back on maps both cameras again and registers a new token, which must
        // differ from the first and match the current getToken.
        push.performClick();
        assertTrue(waitFor(() -> server.mapped("").size() == 2, 5000));
        assertNotEquals(token, server.token(""));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.token(""));
        // The third click turns push off again, and the server must then hold no mappings.
        push.performClick();
        assertTrue(waitFor(() -> server.mapped("").isEmpty(), 5000));
    }

    @Test
    public void baiduBindRegistersItsPushIdWithThePushServer() throws Exception {
        Locale.setDefault(Locale.CHINA);
        startServer().data.app.verCode = 1;
        startApp();
        // Simulates Baidu's bind callback; the registration sends user_id and channel_id joined by
        // "@" as the token, e.g. u1 and c1 give u1@c1.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("method", "method_bind").putExtra("user_id", "u1").putExtra("channel_id", "c1"));
        assertTrue(waitFor(() -> server.received.contains(
                "GET /apns/apns.php?cmd=reg_client&appid=YOUR_BAIDU_APP_ID&udid=&os=baidu&token=u1@c1"), 5000));
    }

    @Test
    public void alarmAfterTheMainScreenIsRecreatedIsShownByTheNewScreenOnly() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        // The old instance is kept so the test can show that after recreate it displays no alert.
        ActivityController<MainActivity> main = startApp();
        MainActivity old = main.get();
        main.recreate();
        inFront(true);
        firebase(CAM1);
        idle(100);
        assertEquals("Front door", alertTitle());
        // A dialog's context is a ContextWrapper; its base context is compared by identity with
        // the replaced activity.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && ((ContextWrapper) d.getContext()).getBaseContext() == old));
    }

    @Test
    public void messageRowsDeleteTheirOwnMessageAlsoOfAnUnknownCamera() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        // Times run TIME, TIME - 1 h, TIME - 2 h, so newest-first order keeps this order and puts
        // the unsaved camera in row 1.
        String[] uids = {CAM1, UNKNOWN, CAM1};
        for (int i = 0; i < 3; i++) {
            custom_content message = new custom_content();
            message.setUid(uids[i]);
            message.setEvent_time(TIME - i * 3600);
            DBHelper.getInstance(app).save(message);
        }
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        idle(100);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.msgRecycView);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View unknown = list.findViewHolderForAdapterPosition(1).itemView;
        String device = centre.getString(R.string.remote_playback_dev_list_dev) + ": ";
        // A camera that is not saved is shown by its uid, since it has no name.
        assertEquals(device + UNKNOWN, text(unknown, R.id.msgDev));
        // Both row views are taken before either delete, so the second delete must still remove
        // its own message after the first has shifted the positions.
        first.findViewById(R.id.tv_to_delete).performClick();
        unknown.findViewById(R.id.tv_to_delete).performClick();   // before the list is laid out again
        idle(500);
        // Only CAM1's TIME - 2 h message remains, in both the table and the list.
        assertEquals(1, count(custom_content.class));
        assertEquals(1, list.getChildCount());
        assertEquals(device + "Front door", text(list.getChildAt(0), R.id.msgDev));
    }
}
