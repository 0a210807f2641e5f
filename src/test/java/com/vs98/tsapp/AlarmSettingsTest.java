/*
 * Each test brings the first camera online through AppTestBase and seeds or reads that camera's
 * state (mdAlarm, ai, uploads, alarmPoints). It then opens a screen and drives it with clicks,
 * touch events and dialogs. Finally it polls with waitFor until the camera's state shows the
 * change, and checks the toast. Sound input comes from Robolectric shadows: the shadow AudioRecord
 * returns a sine tone, and the shadow TextToSpeech is made to report success.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.DoodingView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.Camera;

/** Alarm settings, alarm regions and AI alarm settings, against the camera stand-in. */
public class AlarmSettingsTest extends AppTestBase {

    @Test
    public void motionAlarmShowsAndSetsOnOffLevelTriggersAndHours() throws Exception {
        onlineCamera();
        // Seeded before the screen opens, so the screen reads these values from the camera.
        CppStruct.SMsgAVIoctrlMDAlarmReq alarm = cameras.camera(CAM1).mdAlarm;
        alarm.enable = 1;
        alarm.level = 2;
        alarm.trigRecord = 1;
        alarm.frequency = 3;
        alarm.startHour = 8;
        alarm.startMins = 5;
        alarm.closeHour = 18;
        alarm.closeMins = 30;
        BaojinActivity screen = open(BaojinActivity.class);
        TextView close = (TextView) screen.findViewById(R.id.alarm_close_time);
        // Waits on the close time because the values arrive asynchronously. The start time shows
        // the hour unpadded and the minutes padded, as 8:05.
        assertTrue(waitFor(() -> "18:30".equals(close.getText().toString()), 2000));
        assertEquals("8:05", ((TextView) screen.findViewById(R.id.alarm_start_time)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.alarm_enable)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.alarm_record)).isChecked());
        CheckBox sound = (CheckBox) screen.findViewById(R.id.alarm_sound);
        // trigAudioOut is not seeded, and the sound box is expected to be unchecked.
        assertFalse(sound.isChecked());
        SeekBar level = (SeekBar) screen.findViewById(R.id.alarm_level);
        assertEquals(2, level.getProgress());

        sound.performClick();
        level.setProgress(4);
        close.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(20, 0);
        // The positive button applies the picked 20:00 to the close time field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20:00", close.getText().toString());
        click(screen, R.id.iv_right_title);
        // The right title icon sends the settings; polling on closeHour waits until they reach the
        // camera.
        assertTrue(waitFor(() -> cameras.camera(CAM1).mdAlarm.closeHour == 20, 2000));
        CppStruct.SMsgAVIoctrlMDAlarmReq set = cameras.camera(CAM1).mdAlarm;
        // Expected: enable 1, level 4 from the seek bar, trigAudioOut 1 from the sound click,
        // trigRecord 1, trigMsgPush 0, frequency 3, start 8:05 kept, and closeMins 0 from the
        // picker.
        assertEquals(Arrays.asList(1, 4, 1, 1, 0, 3, 8, 5, 0), Arrays.asList((int) set.enable, (int) set.level,
                (int) set.trigAudioOut, (int) set.trigRecord, (int) set.trigMsgPush, (int) set.frequency,
                (int) set.startHour, (int) set.startMins, (int) set.closeMins));
        assertToast(R.string.set_ok);
    }

    @Test
    public void recordedAlarmSoundIsUploadedToTheCamera() throws Exception {
        // The phone's microphone: a tone, 640 samples each 80 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // The sleep paces reads like a live microphone. Each buffer restarts the sine at
                // sample 0, with amplitude 8000 in steps of 0.3 radians.
                SystemClock.sleep(80);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i * 0.3));
                }
                return size;
            }
        });
        try {
            onlineCamera();
            BaojinActivity screen = open(BaojinActivity.class);
            click(screen, R.id.alarm_record_sound);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View hold = dialog.findViewById(R.id.jingbao_hecheng_upload);
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // Holds the record button for about 1.2 s of both looper time and real time before
            // releasing it.
            idle(1200);
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Camera cam = cameras.camera(CAM1);
            assertTrue(waitFor(() -> !dialog.isShowing(), 5000));
            byte[] sound = cam.uploads.get("alarm.g711");
            // At least 640 * 5 = 3200 bytes, and differing neighbouring bytes show that the tone,
            // not a constant buffer, was encoded.
            assertTrue(sound.length >= 640 * 5);
            assertTrue(sound[1] != sound[2]);
            assertToast(R.string.set_ok);

            // A tap too short to count stops the microphone; a hold past the countdown uploads once.
            click(screen, R.id.alarm_record_sound);
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            idle(200);
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // The 200 ms press is expected to leave the microphone stopped.
            assertFalse(AudioEchoProcessor.getInstance().recording);
            cam.uploads.clear();
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            idle(1200);
            // Nine seconds of looper time pass while the finger is still down, so the countdown's
            // upload happens before the release.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            assertTrue(waitFor(() -> cam.uploads.remove("alarm.g711") != null, 5000));
            hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // The release after that upload must not send a second file within 2 s.
            assertFalse(waitFor(() -> cam.uploads.containsKey("alarm.g711"), 2000));
        } finally {
            // Clearing the source keeps the tone out of later tests.
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void spokenAlarmSoundIsUploadedToTheCamera() throws Exception {
        onlineCamera();
        BaojinActivity screen = open(BaojinActivity.class);
        click(screen, R.id.alarm_tts_sound);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.baidutts_input_text)).setText("Please leave");
        dialog.findViewById(R.id.baidutts_hecheng_upload).performClick();
        // The phone's speech engine starts and speaks into the file.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The synthesis result is set before onInit fires, so a synthesis the app starts on init
        // completes with SUCCESS.
        engine.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(waitFor(() -> !dialog.isShowing(), 5000));
        // The uploaded wav is expected to carry the typed text, compared after trimming.
        assertEquals("Please leave", new String(cameras.camera(CAM1).uploads.get("alarm.wav")).trim());
    }

    @Test
    public void alarmRegionsDrawnOverTheSnapshotAreSentAndReadBack() throws Exception {
        onlineCamera();
        MainActivity main = startApp().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Builds row 0 of the device list and clicks its left part, which opens the live screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_left).performClick();
        ActivityController<MainYuvShowUI> live = next(main);
        idle(1500);
        click(live.get(), R.id.enclosurell);
        // The live screen is paused before the regions screen is built, as when one activity
        // covers another.
        live.pause();
        ActivityController<EnclosureActivity> regions = next(live.get());
        EnclosureActivity screen = regions.get();
        // rightmsg is clicked before and after the drag; after the second click the screen
        // finishes.
        click(screen, R.id.rightmsg);
        DoodingView doodle = (DoodingView) screen.findViewById(R.id.doodingView);
        drag(doodle, 10, 10, 100, 60);
        click(screen, R.id.rightmsg);
        assertTrue(screen.isFinishing());
        Camera cam = cameras.camera(CAM1);
        // A nonzero third value marks the region's arrival; the first eight values are kept for
        // the later check.
        assertTrue(waitFor(() -> cam.alarmPoints[2] != 0, 2000));
        int[] region = Arrays.copyOf(cam.alarmPoints, 8);

        click(live.get(), R.id.enclosurell);
        screen = this.<EnclosureActivity>next(live.get()).get();
        DoodingView shown = (DoodingView) screen.findViewById(R.id.doodingView);
        // Reopening reads the region back as four points, within 2 px of the drag's x 10 and y 60.
        assertTrue(waitFor(() -> shown.getPoints().size() == 4, 2000));
        List<DoodingView.Point2> points = shown.getPoints();
        assertEquals(10, points.get(0).x, 2);
        assertEquals(60, points.get(2).y, 2);
        // The drag went from x 10 to x 100, so the sent value at index 2 is expected to be above
        // the one at index 0.
        assertTrue(region[2] > region[0]);
    }

    /**
     * One move only, so the drag goes straight from the start point to the end point.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void aiAlarmShowsAndSetsTheCamerasDetections() throws Exception {
        onlineCamera();
        CppStruct.SMsgAVIoctrlGetAiResp ai = cameras.camera(CAM1).ai;
        ai.abilityAI = 0x7F;
        ai.flagFaceDetect = 1;
        AIActivity screen = open(AIActivity.class);
        CheckBox face = (CheckBox) screen.findViewById(R.id.flagFaceDetect);
        // With this ability mask and face detection seeded on, the face box is expected to be
        // checked once the settings load.
        assertTrue(waitFor(face::isChecked, 2000));
        click(screen, R.id.flagFigureDetect);
        click(screen, R.id.iv_confirm);
        assertTrue(waitFor(() -> cameras.camera(CAM1).ai.flagFigureDetect == 1, 2000));
        // Setting figure detection keeps face detection on.
        assertEquals(1, cameras.camera(CAM1).ai.flagFaceDetect);
        assertToast(R.string.set_ok);
    }

    @Test
    public void aiAlarmTakesAWiderAbilityMaskAndTheTypedTrackTime() throws Exception {
        onlineCamera();
        CppStruct.SMsgAVIoctrlGetAiResp ai = cameras.camera(CAM1).ai;
        ai.abilityAI = 0x1FB;
        ai.abilityPTZ = 1;
        AIActivity screen = open(AIActivity.class);
        View car = screen.findViewById(R.id.flagCarDetect);
        // With this mask, the car box is expected to be hidden.
        assertTrue(waitFor(() -> car.getVisibility() == View.GONE, 2000));
        click(screen, R.id.trackTime);
        ((EditText) screen.findViewById(R.id.ai_et_targettime)).setText("20");
        click(screen, R.id.iv_confirm);
        assertTrue(waitFor(() -> cameras.camera(CAM1).ai.getTrackTime() == 20, 2000));
    }

    @Test
    public void alarmRegionsOpenWithoutASnapshot() throws Exception {
        onlineCamera();
        // As on a device, a picture file that is not there decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        EnclosureActivity screen = open(EnclosureActivity.class);
        // Two clicks of rightmsg with no picture still end with the screen finishing.
        click(screen, R.id.rightmsg);
        click(screen, R.id.rightmsg);
        assertTrue(screen.isFinishing());
    }
}
