/*
 * Drives RemotePlayBackActivity against the fake cameras: choosing a camera and day from the popup
 * or the calendar, the timeline bars, the player's current time, pause, speed, sound, snapshots
 * and timeline drags. views() caches the activity under test and its time, bar and video views,
 * and must run before playing, playerTime, color, chooseCamera or drag. Most waits poll playing(),
 * which checks the shown time text, the player's second within the expected minute, and the video
 * view being visible with tag 1. pick and tap drive the DatePicker by raw touch points computed
 * from its cell size.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.others.SpeedView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.views.DatePicker;
import standin.Camera;

/** Remote playback of a camera's recordings, from the side menu and from the live view. */
public class RemotePlayBackTest extends AppTestBase {
    /** 2024-05-01 00:00 and 2024-05-02 00:00 of the cameras' clock, in the player's seconds. */
    private static final int MAY_1 = 1714521600;
    /**
     * One day later: 86400 seconds.
     */
    private static final int MAY_2 = MAY_1 + 86400;

    /**
     * Set by views(); the fields below are views of this same activity.
     */
    private RemotePlayBackActivity play;
    private TextView time;
    /**
     * The second child of timeViewCont holds one view per recording bar of the day shown.
     */
    private ViewGroup bars;
    private GL2JNIViewGesture video;

    @Test
    public void playsTheRecordingsOfTheCameraChosenFromTheMenu() throws Exception {
        registerAppSounds();
        // onlineCamera brings CAM1 up; Garden gets one recording from 10:00:58 to 10:01:10 on May
        // 2, so it crosses a minute boundary.
        onlineCamera();
        saveCamera(CAM2, "Garden", "admin", "admin");
        Camera.Recording garden = new Camera.Recording();
        garden.begin = "2024-05-02 10:00:58";
        garden.end = "2024-05-02 10:01:10";
        cameras.camera(CAM2).recordings.add(garden);
        MainActivity main = startApp().get();
        main.findViewById(R.id.item_remotePlay).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        ActivityController<RemotePlayBackActivity> controller = next(main);
        views(controller.get());
        TextView date = (TextView) play.findViewById(R.id.curDate);

        // the camera popup: a day, then the camera; its day's recordings fill the timeline and play
        assertTrue(play.devPopup.isShowing());
        View popup = play.devPopup.getContentView();
        // The popup's end-time field opens the calendar, and pick steps back from its shown date
        // to 2024-5-1.
        pick(popup.findViewById(R.id.Rel_endTime), (TextView) popup.findViewById(R.id.endTime), 2024, 5, 1);
        chooseCamera(0);
        assertEquals("2024-5-1", date.getText().toString());
        assertTrue(waitFor(() -> playing("08:00", MAY_1 + 8 * 3600), 8000));
        assertEquals(2, bars.getChildCount());
        assertEquals(color(R.color.alert_remote_playback), ((ColorDrawable) bars.getChildAt(0).getBackground()).getColor());
        assertEquals(color(R.color.normal_remote_playback), ((ColorDrawable) bars.getChildAt(1).getBackground()).getColor());

        // pause and resume
        play.findViewById(R.id.remote_to_play).performClick();
        idle(300);
        // Read 300 ms after the pause, so the player has stopped; it must not move during the next
        // 1500 ms.
        int paused = playerTime();
        idle(1500);
        assertEquals(paused, playerTime());
        play.findViewById(R.id.remote_to_play).performClick();
        assertTrue(waitFor(() -> playerTime() > paused, 3000));

        // a drag of the timeline to 12:30 plays from there
        drag(20 + (12 * 60 + 30) * 4);
        // 12:30 is 12 * 3600 + 30 * 60 = 45000 s into the day; the drag above puts it at 20 + 750
        // * 4 = 3020, i.e. 4 px per minute after a 20 px offset.
        assertTrue(waitFor(() -> playing("12:30", MAY_1 + 45000), 6000));

        // speed: a quarter plays a quarter of the time and keeps the sound off
        play.findViewById(R.id.playSpeedControl).performClick();
        // The SpeedView is the third child of openGlView; its child 1 is the quarter speed named
        // above.
        SpeedView speeds = (SpeedView) ((ViewGroup) play.findViewById(R.id.openGlView)).getChildAt(2);
        assertEquals(View.VISIBLE, speeds.getVisibility());
        speeds.getChildAt(1).performClick();
        assertEquals(View.INVISIBLE, speeds.getVisibility());
        CheckBox sound = (CheckBox) play.findViewById(R.id.remote_play_voice);
        sound.performClick();
        assertFalse(sound.isChecked());
        int slow = playerTime();
        idle(4000);
        // Four seconds of idle at quarter speed may advance the player by at most 2 of its
        // seconds.
        assertTrue(playerTime() - slow <= 2);
        play.findViewById(R.id.playSpeedControl).performClick();
        speeds.getChildAt(3).performClick();
        sound.performClick();
        assertTrue(sound.isChecked());

        // a snapshot is kept as the live view keeps one
        play.findViewById(R.id.remote_to_capture).performClick();
        idle(200);
        assertEquals(play.getString(R.string.playView_has_screenshot), ShadowToast.getTextOfLatestToast());
        // No snapshot existed before, so the first Pcture row is this one.
        Pcture shot = DBHelper.getInstance(play).selector(Pcture.class).findFirst();
        assertTrue(new File(shot.FilePath).isFile());
        assertTrue(shot.FilePath.contains("/tsapp/picture/" + CAM1 + "_"));
        assertEquals(-1, shot.type);
        // The date is stored as whole days since the epoch, millis / 86400000, e.g. 1714521600000
        // ms gives day 19844.
        assertEquals(System.currentTimeMillis() / 86400000, shot.date);

        // the calendar marks the days that have recordings; another day
        pick(date, date, 2024, 5, 2);
        assertTrue(DPCManager.getInstance().isDecorBG("2024-5-1") && DPCManager.getInstance().isDecorBG("2024-5-2"));
        assertFalse(DPCManager.getInstance().isDecorBG("2024-5-3"));
        assertTrue(waitFor(() -> playing("09:00", MAY_2 + 9 * 3600), 8000));
        assertEquals(1, bars.getChildCount());

        // the popup closed without a choice, then a pause: the same camera and day play again
        play.findViewById(R.id.tsclient_right_img).performClick();
        play.devPopup.getContentView().findViewById(R.id.pop_left).performClick();
        assertFalse(play.devPopup.isShowing());
        // Pausing and resuming the activity must reload the same camera and day without a new
        // choice.
        controller.pause().resume();
        assertTrue(waitFor(() -> bars.getChildCount() == 1 && playing("09:00", MAY_2 + 9 * 3600), 8000));

        // a drag to the left end plays the day from its first recording
        drag(0);
        assertTrue(waitFor(() -> playing("09:00", MAY_2 + 9 * 3600), 8000));

        // another camera: a snapshot keeps its panorama type; from the left end its recording
        // plays past the minute with the timeline following, to its end
        play.findViewById(R.id.tsclient_right_img).performClick();
        chooseCamera(1);
        // 36058 is 10 * 3600 + 58, the recording's start at 10:00:58.
        assertTrue(waitFor(() -> playing("10:00", MAY_2 + 36058), 8000));
        play.findViewById(R.id.remote_to_capture).performClick();
        // Only rows with a higher id than the first snapshot are searched, which picks the new
        // one.
        Pcture panorama = DBHelper.getInstance(play).selector(Pcture.class).where("id", ">", shot.id).findFirst();
        assertTrue(panorama.FilePath.contains("/" + CAM2 + "_"));
        assertEquals(1, panorama.type);
        drag(0);
        // 36060 is 10:01:00: the player crossed the minute and the shown time followed.
        assertTrue(waitFor(() -> playing("10:01", MAY_2 + 36060), 8000));
        // Once the twelve-second recording ends, add_play_back_dev shows and the video tag drops
        // to 0.
        assertTrue(waitFor(() -> play.findViewById(R.id.add_play_back_dev).getVisibility() == View.VISIBLE, 16000));
        assertEquals(0, video.getTag());
    }

    @Test
    public void theLiveViewsPlaybackButtonOpensItsCamerasRecordings() throws Exception {
        onlineCamera();
        MainYuvShowUI live = open(MainYuvShowUI.class);
        idle(300);
        live.findViewById(R.id.playback).performClick();
        views(this.<RemotePlayBackActivity>next(live).get());
        idle(300);
        // Opened from the live view the camera is already known, so no camera popup is created.
        assertNull(play.devPopup);
        // today has none
        assertTrue(waitFor(() -> play.getString(R.string.remote_playback_no_video_record)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        TextView date = (TextView) play.findViewById(R.id.curDate);
        pick(date, date, 2024, 5, 1);
        assertTrue(waitFor(() -> playing("08:00", MAY_1 + 8 * 3600), 8000));
        assertEquals(2, bars.getChildCount());
    }

    private void views(RemotePlayBackActivity activity) {
        play = activity;
        time = (TextView) play.findViewById(R.id.curTime);
        bars = (ViewGroup) ((ViewGroup) play.findViewById(R.id.timeViewCont)).getChildAt(1);
        video = (GL2JNIViewGesture) play.findViewById(R.id.glVideo1);
    }

    /** The time shown, and the player playing from the given second on, in that minute. */
    private boolean playing(String shown, int from) {
        int at = playerTime();
        // from - from % 60 + 60 is the start of the next minute, e.g. from 36058 gives 36060, so
        // only 36058 and 36059 pass.
        return time.getText().toString().equals(shown) && at >= from && at < from - from % 60 + 60
                && video.getVisibility() == View.VISIBLE && Integer.valueOf(1).equals(video.getTag());
    }

    private int playerTime() {
        return AVPlaySDK.getInstance().PlayerGetCurrentTime(video.renderer.playerPort);
    }

    private int color(int id) {
        return ContextCompat.getColor(play, id);
    }

    private void chooseCamera(int row) throws Exception {
        RecyclerView list = (RecyclerView) play.devPopup.getContentView().findViewById(R.id.dev_list);
        // The popup's list is not laid out under the test, so measuring and laying it out at
        // 1000x1000 creates its rows before getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(row).performClick();
    }

    /** A finger that moves the timeline to the given scroll position and lets go. */
    private void drag(int x) throws Exception {
        View scroll = play.findViewById(R.id.horizontalScrollView);
        long t = SystemClock.uptimeMillis();
        // The scroll happens between the down and the up, so the view sees a finger on it while it
        // moves; the idle afterwards lets the seek run.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.scrollTo(x, 0);
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(300);
    }

    /** Opens the calendar from the field, goes back month by month from the day shown and taps the day. */
    private static void pick(View field, TextView shownDate, int year, int month, int day) throws Exception {
        // The shown date has the form "2024-5-1"; year and month give the starting point for the
        // steps back.
        String[] shown = shownDate.getText().toString().split("-");
        field.performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) ((ViewGroup) dialog.getWindow().findViewById(android.R.id.content)).getChildAt(0);
        // The picker is seven columns wide, so a cell is a seventh of its width; the top-left cell
        // is tapped to go back one month.
        int size = picker.getWidth() / 7;
        // Counts months back, e.g. shown 2024-6 to 2024-5 is 2024 * 12 + 6 - 2024 * 12 - 5 = 1
        // tap; a later target gives zero or fewer, so there are no taps.
        for (int n = Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]) - year * 12 - month; n > 0; n--) {
            tap(picker, size / 2, size / 2);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // The cell index is the first day's weekday offset plus day - 1, e.g. May 1 2024 is a
        // Wednesday (4), so May 2 is 4 - 1 + 2 - 1 = 4: column 4, row 2, below the two top rows.
        int cell = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        tap(picker, cell % 7 * size + size / 2, (2 + cell / 7) * size + size / 2);
        idle(100);
    }

    private static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
