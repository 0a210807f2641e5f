/*
 * Drives the local media screens end to end through Robolectric. Each test first makes snapshots
 * or recordings the way the app does, as a file on disk plus a database row, then opens a screen.
 * The screen is either the side menu's media screen through openMedia, or the playback, panorama
 * preview or recording list activity built directly. Taps, long presses, key events and dialog
 * buttons drive the screens, with short idle waits so the main looper runs posted work between
 * steps. The helper shown reads views through the pager's current fragment, so it needs media set
 * by openMedia. The default time zone changed by one test is restored after every test.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.PlaySDK.GL2JNIViewGesture;
import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.Pcture;
import com.vs98.tsapp.db.VideoModel;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.widget.TouchImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TimeZone;

/** The local pictures and videos (side menu), and a local recording played back. */
public class LocalMediaTest extends AppTestBase {
    /** 2024-05-01 and 2024-05-02, 12:00 UTC. */
    private static final long MAY_1 = 1714564800000L;
    /**
     * Exactly one day (86,400,000 ms) after MAY_1, so picture(MAY_2) gets a date one higher,
     * because date is time / 86400000.
     */
    private static final long MAY_2 = MAY_1 + 86400000L;

    /**
     * Captured when the test instance is built, before any test changes it, so restoreZone puts
     * back the zone the JVM started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set only by openMedia; shown and the tests read views from it, so openMedia must run before
     * them.
     */
    private LocalOfMediaActivity media;

    /**
     * Runs after every test, failed ones included, so the GMT-5 zone set below cannot leak into
     * later tests that format dates.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void picturesByDayViewedSharedAndDeleted() throws Exception {
        // west of UTC: each day is headed as the day it was stored as
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        // MAY_1 and MAY_1 + 1000 divide by 86400000 to the same day number, and MAY_2 to the next
        // one. That gives two day rows, the later day first with one picture and the earlier day
        // second with two.
        String first = picture(MAY_1);
        String second = picture(MAY_1 + 1000);
        picture(MAY_2);
        openMedia();
        RecyclerView days = (RecyclerView) shown(R.id.rec_video_recyclerview);
        assertEquals(2, days.getChildCount());
        assertEquals("2024-05-02", day(days, 0));
        assertEquals(1, grid(days, 0).getChildCount());
        assertEquals("2024-05-01", day(days, 1));
        assertEquals(2, grid(days, 1).getChildCount());

        // a tap shows the day's pictures full screen; a tap there closes them
        grid(days, 1).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        // The viewer is found as the application's latest popup. The counter "1 / 2" shows the
        // tapped picture is the first of that day's two.
        PopupWindow viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(viewer.isShowing());
        assertEquals("1 / 2", ((TextView) viewer.getContentView().findViewById(R.id.tvCountPage)).getText());
        // The pager's pages get their drawables from posted work, so the looper runs before the
        // drawable is read.
        idle(100);
        ViewPager pages = (ViewPager) viewer.getContentView().findViewById(R.id.popwind_viewpager);
        TouchImageView page = (TouchImageView) pages.getChildAt(0);
        assertNotNull(page.getDrawable());
        page.performClick();
        assertFalse(viewer.isShowing());

        // edit mode: a tap selects instead of opening; share and delete the selected picture
        TextView edit = (TextView) media.findViewById(R.id.medie_rightView);
        edit.performClick();
        idle(100);
        // In edit mode the title button reads R.string.no and the option bar becomes visible.
        assertEquals(media.getString(R.string.no), edit.getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.option_view).getVisibility());
        // Child 0 of the earlier day is the later picture, second, as the shared stream below
        // shows; so within a day the newest comes first.
        tap(grid(days, 1).getChildAt(0));
        assertTrue(((CheckBox) grid(days, 1).getChildAt(0).findViewById(R.id.checkbox_choose)).isChecked());
        // The latest popup is still the closed viewer, so the tap selected the picture and opened
        // nothing new.
        assertSame(viewer, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        shown(R.id.share_img).performClick();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the selected file's
        // file URI as its stream.
        Intent chooser = shadowOf(media).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(second)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        shown(R.id.del_img).performClick();
        idle(100);
        // Delete asks first; only the dialog's yes removes the file and its row, leaving the
        // unselected picture and one grid cell.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle(100);
        assertFalse(new File(second).exists());
        assertNull(DBHelper.getInstance(media).selector(Pcture.class).where("FilePath", "=", second).findFirst());
        assertTrue(new File(first).exists());
        assertEquals(1, grid(days, 1).getChildCount());
        assertEquals(media.getString(R.string.local_playback_list_edit), edit.getText().toString());

        // a long press also enters edit mode, and back leaves it with the screen open
        grid(days, 1).getChildAt(0).findViewById(R.id.demo_inner_img).performLongClick();
        idle(100);
        assertEquals(View.VISIBLE, shown(R.id.option_view).getVisibility());
        // In edit mode, back only leaves edit mode: the activity stays open and a plain tap opens
        // the viewer again.
        media.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(media.isFinishing());
        assertEquals(media.getString(R.string.local_playback_list_edit), edit.getText().toString());
        grid(days, 1).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aRecordingPlaysPausesSeeksAndEndsThenIsDeleted() throws Exception {
        // 39 frames 80 ms apart span 38 × 80 = 3040 ms, shown as a length of 00:00:03.
        VideoModel video = record(39);
        openMedia();
        // Switches to the recordings tab; the wait lets its list load before a row is read.
        media.findViewById(R.id.media_video).performClick();
        idle(200);
        RecyclerView days = (RecyclerView) shown(R.id.rec_video_recyclerview);
        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        ActivityController<LocalPlayBackActivity> controller = next(media);
        LocalPlayBackActivity play = controller.get();
        TextView status = (TextView) play.findViewById(R.id.time_status);
        View button = play.findViewById(R.id.btn_playback);

        // it plays, with its length shown
        assertTrue(waitFor(() -> status.getText().toString().matches("00:00:0[12]/00:00:03"), 3000));
        assertTrue(button.isSelected());
        // The native player port is kept so that, after the screen is destroyed, the test can ask
        // whether that player still exists.
        long port = ((GL2JNIViewGesture) play.findViewById(R.id.playback_GLView)).renderer.playerPort;
        // paused, it stands; the progress goes on after the screen was left and came back
        button.performClick();
        assertFalse(button.isSelected());
        String paused = status.getText().toString();
        idle(1500);
        assertEquals(paused, status.getText().toString());
        // Runs onPause and onResume; the seek and play below must still work after this round
        // trip.
        controller.pause().resume();
        // a seek, then play to the end
        SeekBar seek = (SeekBar) play.findViewById(R.id.seekBar_play);
        seek.setProgress(0);
        // setProgress alone does not seek, so the listener's onStopTrackingTouch is called as a
        // finger lift would call it.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(600);
        assertEquals("00:00:00/00:00:03", status.getText().toString());
        // Plays from the start; the button unselects at the end, within 5 s. The clock then reads
        // 3 s of 3 and the bar is at 100.
        button.performClick();
        assertTrue(waitFor(() -> !button.isSelected(), 5000));
        assertEquals("00:00:03/00:00:03", status.getText().toString());
        assertEquals(100, seek.getProgress());
        controller.pause().stop().destroy();
        // A negative answer for the old port means the player was released when the screen went
        // away.
        assertTrue("the ended player was released", AVPlaySDK.getInstance().PlayerIsOver(port) < 0);

        // edit mode: a tap selects instead of opening; the recording and its files go
        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performLongClick();
        idle(100);
        tap(grid(days, 0).getChildAt(0));
        assertNull(shadowOf(media).getNextStartedActivity());
        shown(R.id.del_imgbtn).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle(100);
        // Deleting removes the recording file, its still and its row, and with nothing left the
        // empty image is shown.
        assertFalse(new File(video.VideoPath).exists());
        assertFalse(new File(video.FilePath).exists());
        assertNull(DBHelper.getInstance(media).selector(VideoModel.class).findFirst());
        assertEquals(View.VISIBLE, shown(R.id.no_img).getVisibility());
    }

    @Test
    public void mediaPreShowsAPanoramaPictureInItsViewTypes() throws Exception {
        String path = picture(MAY_1);
        // type 0 starts the renderer in GL type 0, and the JPEG written by picture is 64 pixels
        // wide.
        ActivityController<MediaPreActivity> controller = Robolectric.buildActivity(MediaPreActivity.class,
                new Intent().putExtra("path", path).putExtra("type", 0)).setup();
        MediaPreActivity pre = controller.get();
        GL2JNIViewGesture gl = (GL2JNIViewGesture) pre.findViewById(R.id.media_GLView);
        assertEquals(0, gl.renderer.getGLType());
        assertEquals(64, shownBitmap(gl).getWidth());
        // the picker shows mode 0's view types; one is chosen
        pre.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.type_menu).getVisibility());
        pre.findViewById(R.id.btn_2).performClick();
        assertEquals(1, gl.renderer.getGLType());
        assertEquals(View.GONE, pre.findViewById(R.id.type_menu).getVisibility());
        // back from another screen, the picture is shown again
        gl.renderer.setTextureSize(0, 0);
        controller.pause().stop().restart().start().resume();
        assertEquals(64, shownBitmap(gl).getWidth());
        // The title's right button closes the preview.
        pre.findViewById(R.id.rightView).performClick();
        assertTrue(pre.isFinishing());
    }

    @Test
    public void videoFileListOpensSelectsAndDeletesRecordings() throws Exception {
        // 13 frames span 12 × 80 = 960 ms, with I-frames at frames 0 and 10.
        VideoModel video = record(13);
        ActivityController<VideoFileActivity> controller = Robolectric.buildActivity(VideoFileActivity.class).setup();
        VideoFileActivity list = controller.get();
        idle(200);
        RecyclerView days = (RecyclerView) list.findViewById(R.id.rec_video_recyclerview);
        grid(days, 0).getChildAt(0).findViewById(R.id.demo_inner_img).performClick();
        // A tap starts LocalPlayBackActivity with a VideoImageBean under "GLdata" whose video_path
        // is the recording.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(LocalPlayBackActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(video.VideoPath, ((VideoImageBean) open.getParcelableExtra("GLdata")).video_path);
        // as another screen gets it: parcelled
        Parcel parcel = Parcel.obtain();
        open.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        sent.setExtrasClassLoader(VideoImageBean.class.getClassLoader());
        assertEquals(video.id, ((VideoImageBean) sent.getParcelableExtra("GLdata")).id);
        // edit from the title; a tap selects; delete asks, then the recording and its files go
        TextView edit = (TextView) list.findViewById(R.id.rightView);
        edit.performClick();
        idle(100);
        tap(grid(days, 0).getChildAt(0));
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.del_imgbtn).performClick();
        // This list confirms deletion through the AlertDialog's negative button, not a yes view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(new File(video.VideoPath).exists());
        assertFalse(new File(video.FilePath).exists());
        // The adapter is empty and the title shows the edit text again, so edit mode ended with
        // the delete.
        assertEquals(0, days.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.local_playback_list_edit), edit.getText().toString());
    }

    private static Bitmap shownBitmap(GL2JNIViewGesture gl) throws Exception {
        // Reads the renderer's private field bitmap by reflection; renaming that field makes this
        // throw NoSuchFieldException.
        Field bitmap = GL2JNIView.GLRenderer.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        return (Bitmap) bitmap.get(gl.renderer);
    }

    private void openMedia() throws Exception {
        // Starts the app, taps the side menu's media item, waits up to 3 s for the start, then
        // builds the started activity.
        MainActivity main = startApp().get();
        main.findViewById(R.id.item_category).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        media = this.<LocalOfMediaActivity>next(main).get();
    }

    /**
     * The heading of one day row of the outer list.
     */
    private static String day(RecyclerView days, int row) {
        return ((TextView) days.getChildAt(row).findViewById(R.id.demo_out_time_text)).getText().toString();
    }

    /**
     * The inner grid of one day row, holding that day's pictures or recordings.
     */
    private static RecyclerView grid(RecyclerView days, int row) {
        return (RecyclerView) days.getChildAt(row).findViewById(R.id.demo_out_recyclerview);
    }

    /** A finger's tap in the middle of a view, given to whatever lies on top there. */
    private static void tap(View view) throws Exception {
        // DOWN then UP 50 ms later at the centre; a 200 × 100 view is tapped at (100, 50).
        // dispatchTouchEvent lets whatever child lies on top there take it, which a performClick
        // on the row would skip. The idle lets the click run.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A view of the page that the screen shows (the tab host keeps an unshown copy of each list). */
    private View shown(int id) {
        // The current page's fragment view is searched, so the visible copy of each list is used.
        ViewPager pager = (ViewPager) media.findViewById(R.id.local_pager);
        return ((MyFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id);
    }

    private static void jpeg(String path) throws Exception {
        // Parent folders are made first, so the write works in a new media folder.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A 64 × 36 JPEG, whose width the preview test checks.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A picture as a snapshot keeps it: a file in the picture folder and its row of that UTC day. */
    private static String picture(long time) throws Exception {
        Pcture picture = new Pcture();
        picture.time = time;
        // The name holds the time in milliseconds, so pictures made at different times never share
        // a file.
        picture.FilePath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE) + CAM1 + "_" + time + ".jpg";
        picture.type = -1;
        // Whole UTC days since the epoch; MAY_1 and MAY_1 + 1000 share a value and MAY_2 is one
        // higher.
        picture.date = (int) (time / 86400000);
        jpeg(picture.FilePath);
        // The file is written before the row is saved, so every saved row points at an existing
        // file.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).save(picture);
        return picture.FilePath;
    }

    /**
     * A recording as the live view makes it: the camera's frames (80 ms apart, an I-frame every 10) go
     * into a player that records them in the native player's record format; a still and a row go with it.
     */
    private static VideoModel record(int frames) throws Exception {
        long time = System.currentTimeMillis();
        VideoModel video = new VideoModel();
        video.time = time;
        video.VideoPath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_VIDEO) + CAM1 + "_" + time;
        video.FilePath = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_VIDEO_PIC) + CAM1 + "_" + time + ".jpg";
        video.type = -1;
        video.date = (int) (time / 86400000);
        new File(video.VideoPath).getParentFile().mkdirs();
        AVPlaySDK sdk = AVPlaySDK.getInstance();
        // A player is created in real-time stream mode, started and set up for H.264 before
        // recording, and recording must report 0.
        long port = sdk.PlayerCreate();
        sdk.PlayerSetPlayMode(port, AVPlaySDK.QF_PM_REALTIME_STREAM);
        sdk.PlayerPlayJ(port, null, null);
        sdk.PlayerVideoInit(port, AVPlaySDK.QF_CODEC_H264_HI, 0);
        assertEquals(0, sdk.PlayerStartRecord(port, video.VideoPath));
        for (int n = 0; n < frames; n++) {
            // Every tenth frame, from frame 0 on, is a 4096-byte I-frame and the rest are
            // 1024-byte B-frames; 39 frames give I-frames at 0, 10, 20 and 30.
            byte[] frame = new byte[n % 10 == 0 ? 4096 : 1024];
            assertEquals(0, sdk.PlayerInputData(port, frame, frame.length, time + n * 80L, n % 10 == 0 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME));
        }
        // Recording stops and the player is destroyed before the still and the row are made, so
        // the file is complete when the list reads it.
        assertEquals(0, sdk.PlayerStopRecord(port));
        sdk.PlayerDestroyJ(port);
        jpeg(video.FilePath);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).save(video);
        return video;
    }

    @Test
    public void aPictureCutShortShowsEmpty() throws Exception {
        String path = picture(MAY_1);
        // Empties the picture file, leaving its row in place.
        new FileOutputStream(path).close();
        // as a device decodes: a file that holds no picture gives no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        openMedia();
        grid((RecyclerView) shown(R.id.rec_video_recyclerview), 0).getChildAt(0)
                .findViewById(R.id.demo_inner_img).performClick();
        idle(100);
        View viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.popwind_viewpager);
        // The viewer page still holds a BitmapDrawable, but with a null bitmap, and the preview
        // opens on the same file without finishing.
        assertNull(((BitmapDrawable) ((TouchImageView) pages.getChildAt(0)).getDrawable()).getBitmap());
        MediaPreActivity pre = Robolectric.buildActivity(MediaPreActivity.class,
                new Intent().putExtra("path", path).putExtra("type", 0)).setup().get();
        assertFalse(pre.isFinishing());
    }
}
