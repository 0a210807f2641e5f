/*
 * Opens a camera's live view, mostly by tapping its row in the device list, and exercises its
 * controls: video and error states, listening and talking, snapshot and local recording, PTZ and
 * presets, flip and light settings, stream quality and panorama views. Effects are checked on the
 * Camera fields from cameras.camera(...), in the database, in media files and in toasts. The field
 * live holds the controller of the open view, so lifecycle steps and close() act on it, and each
 * test that opens a view ends with close(). Microphone input comes from ShadowAudioRecord sources,
 * and played sound is counted through ShadowAudioTrack listeners.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.SPUtils;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.io.File;

import standin.Camera;

/** The live view of a camera, opened from the device list as the user does. */
public class LiveViewTest extends AppTestBase {
    /**
     * Set by play() or assigned directly in a test, and read by close() and by the lifecycle steps
     * inside tests.
     */
    private ActivityController<MainYuvShowUI> live;

    @Before
    public void registerSounds() {
        // Runs before every test, so each test starts with the app's sounds registered.
        registerAppSounds();
    }

    /** Starts the app and taps the camera's row in the device list; the live view is not yet idled. */
    private ActivityController<MainYuvShowUI> openFromList(String id) throws Exception {
        MainActivity main = startApp().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Scans every row and clicks item_left on the row whose node has the wanted id. That click
        // is what starts the live view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NetDevManager.DeviceNode) list.getAdapter().getItem(i)).getDevID().equals(id)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.item_left).performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, using the intent the list
        // started, but it does not wait for the picture.
        return Robolectric.buildActivity(MainYuvShowUI.class, intent).setup();
    }

    /** Opens the camera's live view from the device list and waits for its picture. */
    private MainYuvShowUI play(String id) throws Exception {
        live = openFromList(id);
        final View video = live.get().findViewById(R.id.glVideo1);
        // glVideo1 becoming visible is taken as the sign that the first picture has arrived.
        assertTrue(waitFor(() -> video.getVisibility() == View.VISIBLE, 3000));
        return live.get();
    }

    /** Leaves the live view. */
    private void close() {
        // Pause, stop and destroy run in the order the system uses when the user leaves. Pausing
        // alone already closes the stream, as the first test checks.
        live.pause().stop().destroy();
    }

    /**
     * Reads a TextView of the view by its id, unlike text(int), which the tests use to look up a
     * string resource.
     */
    private static String text(MainYuvShowUI ui, int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void liveVideoPlaysShowsErrorsAndIsClosedOnLeaving() throws Exception {
        // 没有该设备 (如已删除设备的推送): 界面直接关闭
        ActivityController<MainYuvShowUI> none = Robolectric.buildActivity(MainYuvShowUI.class,
                new Intent().putExtra("devID", "VSTA000009ZZZZZ")).create();
        // An unknown id makes the view finish during create, so only create() runs before destroy.
        assertTrue(none.get().isFinishing());
        none.destroy();

        NetDevManager.DeviceNode node = onlineCamera();
        Camera cam = cameras.camera(CAM1);
        // The time zone is set to -1 before opening, so the later assertNotEquals shows that the
        // camera's time zone was changed once the live view had connected.
        cam.timeZone = -1;
        live = openFromList(CAM1);
        final MainYuvShowUI ui = live.get();
        final View video = ui.findViewById(R.id.glVideo1);
        // Right after setup, the loading label shows jiema_video until the first frame hides it.
        assertEquals(text(R.string.jiema_video), text(ui, R.id.In_the_load));
        assertTrue(waitFor(() -> video.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, ui.findViewById(R.id.In_the_load).getVisibility());
        // The flow label reads like "12.5K/s". Stripping "K/s" leaves a number that must rise
        // above 0 as data arrives.
        assertTrue(waitFor(() -> Float.parseFloat(text(ui, R.id.dev_flow).replace("K/s", "")) > 0, 5000));
        assertEquals(1, cam.stream);
        assertNotEquals(-1, cam.timeZone);

        // 离开: 设备列表的缩略图保存, 码流关闭
        live.pause();
        // The thumbnail path is the picture directory plus the camera id plus ".jpg". Pausing
        // writes that file and stores the path in SharedPrefUtils under the id.
        String thumbnail = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE) + CAM1 + ".jpg";
        assertTrue(new File(thumbnail).length() > 0);
        assertEquals(thumbnail, SharedPrefUtils.getString(ui, CAM1, null));
        // Pausing also closes the stream on both sides: the camera's stream becomes -1 and the
        // node reports no open stream. Resuming must open stream 1 again.
        assertTrue(waitFor(() -> cam.stream == -1 && !node.isStreamOpen(), 3000));
        live.resume();
        assertTrue(waitFor(() -> cam.stream == 1, 3000));

        cameras.setRunning(CAM1, false);
        // Stopping the camera surfaces a main_offline toast. The pause and resume that follow
        // redraw the label with that text and keep the video hidden.
        assertTrue(waitFor(() -> text(R.string.main_offline).equals(ShadowToast.getTextOfLatestToast()), 5000));
        live.pause().resume();
        assertEquals(text(R.string.main_offline), text(ui, R.id.In_the_load));
        assertEquals(View.GONE, video.getVisibility());

        // The camera's password changes before it restarts, so the node's login fails. Error code
        // -4 must then show as main_infoError.
        cam.password = "changed";
        cameras.setRunning(CAM1, true);
        assertTrue(waitFor(() -> node.getErrorCode() == -4, 10000));
        live.pause().resume();
        assertEquals(text(R.string.main_infoError), text(ui, R.id.In_the_load));
        close();
    }

    @Test
    public void listenAndTalk() throws Exception {
        onlineCamera();
        Camera cam = cameras.camera(CAM1);
        final MainYuvShowUI ui = play(CAM1);
        // A one-element array lets the listener add to the count from inside the lambda. It sums
        // the bytes written to any AudioTrack.
        final int[] heard = new int[1];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard[0] += data.length);

        View sound = ui.findViewById(R.id.play_sound);
        sound.performClick();
        idle(100);
        assertEquals(text(R.string.playView_open_sound), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> heard[0] > 0, 2000));
        sound.performClick();
        idle(200);
        assertEquals(text(R.string.playView_close_sound), ShadowToast.getTextOfLatestToast());
        // Takes a snapshot of the count after muting. An unchanged count 300 ms later proves
        // playback stopped, not only that the toast appeared.
        int muted = heard[0];
        idle(300);
        assertEquals(muted, heard[0]);

        // 麦克风: 8 kHz 单声道, 每 80 ms 640 个采样, 值 1000 (A-law 0xFA)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // Every requested sample is filled with 1000, and each read sleeps 80 ms, so
                // blocks arrive at the pace the comment above gives.
                java.util.Arrays.fill(buf, offset, offset + size, (short) 1000);
                SystemClock.sleep(80);
                return size;
            }
        });
        View talk = ui.findViewById(R.id.btn_talk);
        // Talking toggles on ACTION_DOWN alone: the second ACTION_DOWN below stops it, and no
        // ACTION_UP is ever sent.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // At one byte per A-law sample, 640 samples a block make 640 bytes, so 1280 bytes means at
        // least two blocks reached the camera.
        assertTrue(waitFor(() -> cam.talkAudio().length >= 1280, 3000));
        assertEquals((byte) 0xFA, cam.talkAudio()[0]);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Talking has stopped once the AudioEchoProcessor instance no longer records. The camera's
        // audio length must then stay the same for 300 ms.
        assertTrue(waitFor(() -> !AudioEchoProcessor.getInstance().recording, 2000));
        int said = cam.talkAudio().length;
        idle(300);
        assertEquals(said, cam.talkAudio().length);
        close();
    }

    @Test
    public void snapshotAndLocalRecording() throws Exception {
        onlineCamera();
        final MainYuvShowUI ui = play(CAM1);
        final DbManager db = DBHelper.getInstance(ui);
        ui.findViewById(R.id.Capture).performClick();
        // One capture must add exactly one Pcture row, with a non-empty file in the picture
        // directory.
        assertTrue(waitFor(() -> db.findAll(Pcture.class).size() == 1, 3000));
        Pcture picture = db.findAll(Pcture.class).get(0);
        assertTrue(picture.FilePath.startsWith(AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE)));
        assertTrue(new File(picture.FilePath).length() > 0);
        idle(100);
        assertEquals(text(R.string.playView_has_screenshot), ShadowToast.getTextOfLatestToast());

        // 录像目录不可用: 录像未开始, 按钮不显示录像中
        View record = ui.findViewById(R.id.lu_video);
        File videoDir = new File(AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_VIDEO));
        // File.delete only removes an empty directory, so the assertion also needs the video
        // directory to be empty. It is recreated after the refused click so the next click can
        // record.
        assertTrue(videoDir.delete());
        record.performClick();
        assertFalse(record.isSelected());
        assertTrue(videoDir.mkdirs());

        record.performClick();
        assertTrue(record.isSelected());
        // About one second of recording. The row's VideoPath must then exceed 4096 bytes, and its
        // FilePath must point to a non-empty file.
        idle(1000);
        record.performClick();
        assertFalse(record.isSelected());
        idle(100);
        assertEquals(text(R.string.stop_video), ShadowToast.getTextOfLatestToast());
        VideoModel video = db.findAll(VideoModel.class).get(0);
        assertTrue(video.VideoPath.startsWith(videoDir.getPath()));
        assertTrue(new File(video.VideoPath).length() > 4096);
        assertTrue(new File(video.FilePath).length() > 0);
        close();
    }

    /** Touches the view at (x, y), moves dy, waits for the camera's PTZ control, lifts and waits for the stop. */
    private static void drag(View v, float x, float y, float dy, int control, Camera cam) throws Exception {
        // All events share down time t. Five ACTION_MOVE steps spread dy evenly 10 ms apart, so dy
        // -90 moves y by -18 per step, up to y-90.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        // The control is checked while the finger is still down. idle(150) keeps holding before
        // ACTION_UP, after which the control must fall back to 0.
        assertTrue("control " + control, waitFor(() -> cam.ptzControl == control, 2000));
        idle(150);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        assertTrue("stop after " + control, waitFor(() -> cam.ptzControl == 0, 2000));
    }

    @Test
    public void ptzControl() throws Exception {
        onlineCamera();
        Camera cam = cameras.camera(CAM1);
        MainYuvShowUI ui = play(CAM1);
        View rocker = ui.findViewById(R.id.myRockerView);
        // Dragging the rocker up by a third of its height gives control 1, and dragging it down
        // gives 2.
        drag(rocker, rocker.getWidth() / 2f, rocker.getHeight() / 2f, -rocker.getHeight() / 3f, 1, cam);
        drag(rocker, rocker.getWidth() / 2f, rocker.getHeight() / 2f, rocker.getHeight() / 3f, 2, cam);
        View video = ui.findViewById(R.id.glVideo1);
        drag(video, 200, 200, -100, 1, cam);
        // On the video, the same upward drag gives 1 before this option and 2 after it. A downward
        // drag now gives 1, so the option swaps the two directions.
        new SPUtils("appSets").putBoolean("ptz_option", true); // 设置: 云台反转
        drag(video, 200, 200, -100, 2, cam);
        drag(video, 200, 100, 100, 1, cam);
        // Each pair is a button id and the control code holding that button must send. The drag
        // has no movement, so it is a plain press and hold.
        int[][] buttons = {{R.id.iv_zoom_add, 23}, {R.id.iv_zoom_redu, 24}, {R.id.iv_focus_add, 26},
                {R.id.iv_focus_redu, 25}};
        for (int[] b : buttons) {
            drag(ui.findViewById(b[0]), 1, 1, 0, b[1], cam);
        }

        ui.findViewById(R.id.btn_ptz).performClick();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.yuvshowui_ptz).getVisibility());
        // A long click stores preset 3 on the camera, and a plain click then recalls it.
        ui.findViewById(R.id.preset3).performLongClick();
        assertTrue(waitFor(() -> cam.presets.contains(3), 2000));
        ui.findViewById(R.id.preset3).performClick();
        assertTrue(waitFor(() -> cam.ptzPreset == 3, 2000));
        // Digit buttons 1 then 2 make up preset 12, which set stores and get recalls.
        ui.findViewById(R.id.btn_preset_1).performClick();
        ui.findViewById(R.id.btn_preset_2).performClick();
        ui.findViewById(R.id.btn_preset_set).performClick();
        assertTrue(waitFor(() -> cam.presets.contains(12), 2000));
        ui.findViewById(R.id.btn_preset_get).performClick();
        assertTrue(waitFor(() -> cam.ptzPreset == 12, 2000));
        int[][] panel = {{R.id.zoom_add, 23}, {R.id.focus_redu, 25}, {R.id.aperture_add, 21}, {R.id.aperture_redu, 22}};
        for (int[] b : panel) {
            drag(ui.findViewById(b[0]), 1, 1, 0, b[1], cam);
        }
        // 按住时触摸被取消, 或面板被移除: 不再重复发送
        View zoom = ui.findViewById(R.id.zoom_add);
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(waitFor(() -> cam.ptzControl == 23, 2000));
        idle(150);
        // ACTION_CANCEL must stop the control just as ACTION_UP does.
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertTrue(waitFor(() -> cam.ptzControl == 0, 2000));
        zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(waitFor(() -> cam.ptzControl == 23, 2000));
        View ptz = ui.findViewById(R.id.yuvshowui_ptz);
        ((ViewGroup) ptz.getParent()).removeView(ptz);
        idle(300);
        cam.ptzControl = -1;
        idle(700);
        assertEquals(-1, cam.ptzControl);
        close();
    }

    @Test
    public void flipMirrorLightAndTwoLightModeAfterTheSettingsScreens() throws Exception {
        onlineCamera();
        Camera cam = cameras.camera(CAM1);
        MainYuvShowUI ui = play(CAM1);
        // horiFlip must leave videoMode at 2, and vertiFlip, clicked after it, at 3.
        ui.findViewById(R.id.horiFlip).performClick();
        assertTrue(waitFor(() -> cam.videoMode == 2, 2000));
        ui.findViewById(R.id.vertiFlip).performClick();
        assertTrue(waitFor(() -> cam.videoMode == 3, 2000));

        // 设置 → 录像设置 → 返回: 录像设置界面关闭时清除了消息监听
        ui.findViewById(R.id.iv_right_title).performClick();
        // The lifecycle is driven by hand to match the system. The live view is paused and stopped
        // before next(ui) builds the screen it started.
        live.pause().stop();
        ActivityController<SettingsActivity> settings = next(ui);
        settings.get().findViewById(R.id.record).performClick();
        settings.pause().stop();
        next(settings.get()).pause().stop().destroy();
        settings.destroy();
        live.restart().resume();
        // 直接打开的报警区域界面: 返回时实时界面先恢复, 然后才销毁它
        ui.findViewById(R.id.enclosurell).performClick();
        live.pause().stop();
        ActivityController<EnclosureActivity> enclosure = next(ui);
        enclosure.pause();
        live.restart().resume();
        enclosure.stop().destroy();

        // With the camera in mode 1, opening the LED option checks discoveryRadio. Choosing
        // attentionRadio must send mode 2.
        cam.twoLightMode = 1;
        ui.findViewById(R.id.led_option).performClick();
        assertTrue(waitFor(() -> ui.discoveryRadio.isChecked(), 2000));
        ui.attentionRadio.performClick();
        assertTrue(waitFor(() -> cam.twoLightMode == 2, 2000));

        // A non-zero level before the panel opens makes it show light_enable as selected. level3
        // must then set the level to 15.
        cam.lightLevel = 25;
        ui.findViewById(R.id.btn_light).performClick();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.yuvshowui_light).getVisibility());
        assertTrue(waitFor(() -> ui.findViewById(R.id.light_enable).isSelected(), 2000));
        ui.findViewById(R.id.level3).performClick();
        assertTrue(waitFor(() -> cam.lightLevel == 15, 2000));
        assertToast(R.string.set_ok);
        cam.lightLevel = 0; // 设备已是自动: 重新打开面板, 只有自动高亮
        // The first click closes the panel and the second reopens it, so it reads the camera's new
        // level of 0.
        ui.findViewById(R.id.btn_light).performClick();
        ui.findViewById(R.id.btn_light).performClick();
        View level3 = ui.findViewById(R.id.level3);
        // Which level is highlighted is seen only through the drawable resource its background was
        // created from.
        assertTrue(waitFor(() -> shadowOf(level3.getBackground()).getCreatedFromResId() == R.drawable.light_normal,
                2000));
        close();
    }

    @Test
    public void streamQualityIsStoredPerCameraAndReopened() throws Exception {
        onlineCamera();
        Camera cam = cameras.camera(CAM1);
        MainYuvShowUI ui = play(CAM1);
        assertEquals(1, cam.stream);
        // A silent source paced at 80 ms a read keeps talking active while the stream is switched.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                SystemClock.sleep(80);
                return size;
            }
        });
        View talk = ui.findViewById(R.id.btn_talk);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ui.findViewById(R.id.code).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing key in the quality popup switches the camera to stream 0 and stores 0 in SetsSp
        // under the camera id.
        popup.findViewById(R.id.key).performClick();
        assertTrue(waitFor(() -> cam.stream == 0, 3000));
        assertEquals(0, SetsSp.getInstance(ui).getInt(CAM1, -1));
        final View video = ui.findViewById(R.id.glVideo1);
        assertTrue(waitFor(() -> video.getVisibility() == View.VISIBLE, 3000));
        // 切换时在对讲: 对讲恢复一次; 停止对讲后暂停再恢复, 不再自动对讲
        assertTrue(waitFor(talk::isSelected, 5000));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        live.pause().resume();
        // Four seconds leave room for any automatic restart of talking to show. The talk button
        // must stay unselected.
        idle(4000);
        assertFalse(talk.isSelected());
        close();
        // Reopening the view must use the stored stream 0 rather than the stream 1 a first opening
        // gets.
        ui = play(CAM1);
        assertEquals(0, cam.stream);
        close();
    }

    @Test
    public void panoramaViewTypesAndFullScreenInLandscape() throws Exception {
        // CAM2 is set to panorama mode 0 and saved with its own credentials. The test waits for
        // its node to be ready before playing.
        cameras.camera(CAM2).panoramaMode = 0;
        saveCamera(CAM2, "Garden", "admin", "admin");
        assertTrue(waitFor(() -> NetDevManager.getInstance().findNode(CAM2).isReady(), 5000));
        MainYuvShowUI ui = play(CAM2);
        GL2JNIView.GLRenderer renderer = ui.glView.renderer;
        // The panorama camera starts in view type 0 with the code button hidden. btn_2 switches to
        // type 1, and btn3Text in landscape to type 2.
        assertEquals(0, renderer.getGLType());
        assertEquals(View.GONE, ui.findViewById(R.id.code).getVisibility());
        ui.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.type_menu).getVisibility());
        ui.findViewById(R.id.btn_2).performClick();
        assertEquals(1, renderer.getGLType());

        // configurationChange() applies the landscape qualifier. The test keeps using ui
        // afterwards, so the same activity instance must stay in use.
        RuntimeEnvironment.setQualifiers("+land");
        live.configurationChange();
        assertEquals(View.GONE, ui.findViewById(R.id.my_title).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.layout_container_fullscreen).getVisibility());
        ui.menuButton.performClick();
        assertEquals(View.VISIBLE, ui.typeMenuLayout.getVisibility());
        ui.btn3Text.performClick();
        assertEquals(2, renderer.getGLType());
        // 无灯的设备也回复 2218
        ui.findViewById(R.id.anth_detec_fullscreent).performClick();
        idle(500);

        RuntimeEnvironment.setQualifiers("+port");
        live.configurationChange();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.my_title).getVisibility());
        // Back in portrait, layout_bottom_fullscreen can no longer be found in the view hierarchy.
        assertEquals(null, ui.findViewById(R.id.layout_bottom_fullscreen));
        close();
    }
}
