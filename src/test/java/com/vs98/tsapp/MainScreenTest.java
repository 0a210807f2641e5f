/*
 * Checks the main screen's jobs through Robolectric. Cameras are first saved with saveCamera or
 * onlineCamera, then the app is started and driven by clicks. The checks cover the device list
 * rows, the add, edit and share forms, the side menu, backup and the exit paths. The test reads
 * the database, toasts, started intents and NetDevManager's node table. Much of the screen's state
 * comes from background login or search work, so steps poll with waitFor, for up to ten seconds.
 * System.exit is caught through a temporary SecurityManager in exits.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vs98.tsapp.bean.custom_content;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.fragment.OneFragment;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.util.QrCodeUtils;
import com.vs98.tsapp.util.SharedPrefUtils;
import com.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs: the device list, adding, editing, deleting and sharing cameras, the side menu. */
public class MainScreenTest extends AppTestBase {
    /**
     * The share text for CAM1. CAMERA holds the fields it parses to: user, password, id and name,
     * in the order the form gets them under extra "1".
     */
    private static final String CODE = "p2p://admin:123456@" + CAM1 + "/Front door";
    private static final String[] CAMERA = {"admin", "123456", CAM1, "Front door"};
    /**
     * The test application, used for files, preferences, the clipboard and the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static DbManager db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The row that the device list shows for the camera of this name, or null. */
    private static View row(Activity main, String name) {
        // Builds each row fresh with getView(i, null, list), so a row is found whether or not it
        // is laid out on screen. The loop stops with no adapter and returns the first row whose
        // tv_max text equals the name.
        ListView list = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_max)).getText().toString())) return row;
        }
        return null;
    }

    private static String state(Activity main, String name) {
        View row = row(main, name);
        // The state text of that row, or null when no row has the name.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_min)).getText().toString();
    }

    private static boolean shows(final Activity main, final String name, final int state) throws Exception {
        // Polls for up to 10 s until the row shows the state resource's text; a missing row gives
        // null and keeps polling.
        return waitFor(() -> text(state).equals(state(main, name)), 10000);
    }

    private static void click(Activity main, String name, int button) {
        row(main, name).findViewById(button).performClick();
    }

    private static String toast() throws Exception {
        idle(50);
        // String.valueOf turns a missing toast into "null", so a compare fails instead of
        // throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void confirm(Activity form) throws Exception {
        form.findViewById(R.id.iv_confirm).performClick();
        idle(100);
    }

    /** Saves a snapshot of the camera as the live view does. */
    private File thumbnail(String id) throws Exception {
        // The thumbnail is found through a preference keyed by the camera id that holds the file's
        // path. That is why the Front door row shows a BitmapDrawable and Porch shows none.
        File file = new File(app.getFilesDir(), id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SharedPrefUtils.putString(app, id, file.getPath());
        return file;
    }

    private static String field(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceListShowsEachCameraStateAndOpensIt() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        saveCamera(CAM2, "Garden", "", "admin");            // a code with no user: the login fails
        cameras.setRunning(CAM3, false);
        saveCamera(CAM3, "Porch", "admin", "");
        // An id not among the test cameras, expected to read as not existing.
        saveCamera("VSTA000009ZZZZZ", "Lost", "admin", "123456");
        thumbnail(CAM1);
        MainActivity main = startApp().get();

        assertTrue(shows(main, "Front door", R.string.main_online));
        assertTrue(shows(main, "Garden", R.string.failed));
        assertTrue(shows(main, "Lost", R.string.main_no_exist));
        // Porch was saved while not running, so it shows offline at once with no wait.
        assertEquals(text(R.string.main_offline), state(main, "Porch"));
        assertTrue(((ImageView) row(main, "Front door").findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
        assertNull(((ImageView) row(main, "Porch").findViewById(R.id.iv)).getDrawable());

        click(main, "Front door", R.id.item_left);
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM1, live.getStringExtra("devID"));
        click(main, "Garden", R.id.item_left);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyDevActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(CAM2, form.getStringExtra("devID"));

        DevItem front = db().selector(DevItem.class).where("devID", "=", CAM1).findFirst();
        front.setIsAllow(-1);                               // the server does not allow it
        db().saveOrUpdate(front);
        OneFragment list = (OneFragment) main.getSupportFragmentManager().findFragmentByTag("tagfragment_one");
        // A refresh rereads the saved row, so the refused camera shows main_infoError. Tapping it
        // then starts nothing and toasts failed.
        list.onRefresh();                                   // pulled down
        assertEquals(text(R.string.main_infoError), state(main, "Front door"));
        click(main, "Front door", R.id.item_left);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(text(R.string.failed), toast());
    }

    @Test
    public void lanSearchListsUnsavedCamerasAndAddsOne() throws Exception {
        saveCamera(CAM2, "Garden", "admin", "admin");
        MainActivity main = startApp().get();
        addMenu(main, R.id.Charactron);
        InnerNetSearchActivity search = this.<InnerNetSearchActivity>next(main).get();
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.inner_net_search_Rec);
        // The search waits up to 6 s for two results. The saved CAM2 is left out, as the loop
        // checks.
        assertTrue(waitFor(() -> found.getAdapter().getItemCount() == 2, 6000));
        // A manual measure and a 480 × 800 layout make the RecyclerView create holders, so
        // findViewHolderForAdapterPosition returns them.
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder first = null;
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder h = found.findViewHolderForAdapterPosition(i);
            String id = ((TextView) h.itemView.findViewById(R.id.tv_dev)).getText().toString();
            assertFalse(CAM2.equals(id));
            if (CAM1.equals(id)) first = h;
        }
        // Add opens the form filled with the found camera's id and login; confirming finishes both
        // the form and the search.
        first.itemView.findViewById(R.id.add_dev).performClick();
        ModifyDevActivity form = this.<ModifyDevActivity>next(search).get();
        assertEquals(CAM1, field(form, R.id.edt_ID));
        assertEquals("admin", field(form, R.id.edite_user_name));
        assertEquals("123456", field(form, R.id.edite_password));
        confirm(form);

        assertEquals(text(R.string.add_addSuccess), toast());
        assertTrue(form.isFinishing() && search.isFinishing());
        assertNotNull(db().selector(DevItem.class).where("devID", "=", CAM1).findFirst());
        assertNotNull(NetDevManager.getInstance().findNode(CAM1));
        assertTrue(shows(main, CAM1, R.string.main_online));
    }

    @Test
    public void startUpSearchOffersTheUnsavedCameras() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        MainActivity main = startApp().get();
        // At start a search runs and, when unsaved cameras are found, a prompt dialog shows within
        // 6 s.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 6000));
        View prompt = ShadowDialog.getLatestDialog().findViewById(R.id.msg_alert);
        assertEquals(text(R.string.main_searchNewDevice), ((TextView) prompt).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        InnerNetSearchActivity search = this.<InnerNetSearchActivity>next(main).get();
        RecyclerView found = (RecyclerView) search.findViewById(R.id.inner_net_search_Rec);
        assertEquals(2, found.getAdapter().getItemCount());    // CAM2 and CAM3, CAM1 is saved
    }

    @Test
    public void shareTextsOpenTheFilledFormThatAddsTheCamera() throws Exception {
        MainActivity main = startApp().get();
        addMenu(main, R.id.share_decode);
        InputeUriActivity paste = this.<InputeUriActivity>next(main).get();
        // A Base64 form of the code parses to the same four fields as the plain text.
        String base64 = Base64.encodeToString(CODE.getBytes("UTF-8"), Base64.NO_WRAP);
        ((TextView) paste.findViewById(R.id.uri_tv)).setText(base64);
        paste.findViewById(R.id.que_uri).performClick();
        assertArrayEquals(CAMERA, shadowOf(paste).getNextStartedActivity().getStringArrayExtra("1"));
        ((TextView) paste.findViewById(R.id.uri_tv)).setText(CODE);
        paste.findViewById(R.id.que_uri).performClick();
        ModifyDevActivity form = this.<ModifyDevActivity>next(paste).get();
        assertEquals("Front door", field(form, R.id.equipment_name));
        confirm(form);
        // Confirming the form also finishes the paste screen, and the login with the saved
        // password succeeds.
        assertTrue(paste.isFinishing());
        DevItem saved = db().selector(DevItem.class).where("devID", "=", CAM1).findFirst();
        assertEquals("Front door", saved.getDevName());
        assertEquals("123456", saved.getPass());
        assertTrue(shows(main, "Front door", R.string.main_online));
    }

    @Test
    public void scannedCodeAndLinkOpenTheFormOrTheLiveView() throws Exception {
        File picture = new File(app.getFilesDir(), "code.jpg");
        // The code is drawn to a 400 × 400 picture, and the property names it as the picture the
        // scanner decodes.
        QrCodeUtils.createQrCode(CODE, 400, 400, null, picture.getPath(), 2);
        System.setProperty(CaptureActivity.CAMERA_PICTURE, picture.getPath());
        MainActivity main = startApp().get();
        addMenu(main, R.id.menu_scanning);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's result is fed back to the main screen. The property is cleared at once so
        // later scanners in this JVM do not read the same file.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        System.clearProperty(CaptureActivity.CAMERA_PICTURE);
        assertArrayEquals(CAMERA, shadowOf(main).getNextStartedActivity().getStringArrayExtra("1"));

        // Spaces are escaped so Uri.parse keeps the name; opening the app with the link starts the
        // form filled for CAM1.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CODE.replace(" ", "%20")));
        ActivityController<MainActivity> linked = Robolectric.buildActivity(MainActivity.class, link).setup();
        ModifyDevActivity form = this.<ModifyDevActivity>next(linked.get()).get();
        assertEquals(CAM1, field(form, R.id.edt_ID));
        confirm(form);
        linked.newIntent(link);                             // the same link again, now for a saved camera
        Intent live = shadowOf(linked.get()).getNextStartedActivity();
        assertEquals(MainYuvShowUI.class.getName(), live.getComponent().getClassName());
        assertEquals(CAM1, ((DevItem) live.getSerializableExtra("alert_msg_dev")).getDevID());
    }

    @Test
    public void editedPasswordIsSavedAndUsedAtTheNextLogin() throws Exception {
        // A wrong password makes the first login fail; the edit below fixes it and renames the
        // camera.
        saveCamera(CAM1, "Front door", "admin", "wrong1");
        MainActivity main = startApp().get();
        assertTrue(shows(main, "Front door", R.string.failed));
        click(main, "Front door", R.id.swipe_modify);
        ModifyDevActivity form = this.<ModifyDevActivity>next(main).get();
        assertEquals("wrong1", field(form, R.id.edite_password));
        ((TextView) form.findViewById(R.id.equipment_name)).setText("Porch");
        ((TextView) form.findViewById(R.id.edite_password)).setText("123456");
        confirm(form);

        assertEquals(text(R.string.add_changSuccess), toast());
        DevItem saved = db().selector(DevItem.class).where("devID", "=", CAM1).findFirst();
        assertEquals("Porch", saved.getDevName());
        assertEquals("123456", saved.getPass());
        assertTrue(shows(main, "Porch", R.string.main_online));
    }

    @Test
    public void deletedCameraLosesItsRowThumbnailMessagesAndNode() throws Exception {
        onlineCamera();
        saveCamera(CAM2, "Garden", "admin", "admin");
        File thumbnail = thumbnail(CAM1);
        // Two messages for CAM1 and one for CAM2; deleting CAM1 must leave only CAM2's.
        for (String id : new String[] {CAM1, CAM1, CAM2}) {
            custom_content message = new custom_content();
            message.setUid(id);
            db().save(message);
        }
        MainActivity main = startApp().get();
        click(main, "Front door", R.id.swipe_del_dev);
        // Deletion waits for the dialog's yes. Then the row, the thumbnail file, the saved row,
        // CAM1's messages and its NetDevManager node all go.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        idle(100);

        assertNull(row(main, "Front door"));
        assertNotNull(row(main, "Garden"));
        assertFalse(thumbnail.exists());
        assertNull(db().selector(DevItem.class).where("devID", "=", CAM1).findFirst());
        assertEquals(1, db().findAll(custom_content.class).size());
        assertEquals(CAM2, db().findAll(custom_content.class).get(0).getUid());
        assertNull(NetDevManager.getInstance().findNode(CAM1));
    }

    @Test
    public void sharedPictureAndLinkReadBackAsTheSameCamera() throws Exception {
        onlineCamera();
        MainActivity main = startApp().get();
        click(main, "Front door", R.id.swipe_item_share);
        final ShareActivity share = this.<ShareActivity>next(main).get();
        assertTrue(waitFor(() -> ((ImageView) share.findViewById(R.id.share_QR)).getDrawable() != null, 10000));
        // The share screen's QR file is decoded, and the text must equal CODE exactly. The link
        // text is then pasted and must parse to the same fields.
        System.setProperty(CaptureActivity.CAMERA_PICTURE, share.qrFilePath);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        System.clearProperty(CaptureActivity.CAMERA_PICTURE);
        assertEquals(CODE, shadowOf(scanner).getResultIntent().getStringExtra("codedContent"));

        String link = ((TextView) share.findViewById(R.id.share_uri)).getText().toString();
        InputeUriActivity paste = Robolectric.buildActivity(InputeUriActivity.class).setup().get();
        ((TextView) paste.findViewById(R.id.uri_tv)).setText(link);
        paste.findViewById(R.id.que_uri).performClick();
        assertArrayEquals(CAMERA, shadowOf(paste).getNextStartedActivity().getStringArrayExtra("1"));
    }

    @Test
    public void badCodesAndFormsAreRefused() throws Exception {
        InputeUriActivity paste = Robolectric.buildActivity(InputeUriActivity.class).setup().get();
        ((TextView) paste.findViewById(R.id.uri_tv)).setText("p2p://:123456@" + CAM1);
        paste.findViewById(R.id.que_uri).performClick();
        assertNull(shadowOf(paste).getNextStartedActivity());
        assertEquals(text(R.string.scan_noUserCode), toast());
        for (String link : new String[] {"https://app.example/app/share?o=icute",
                "https://app.example/app/share?o=icute&p=", "http://app.example:8080/app?id=Front"}) {
            ((TextView) paste.findViewById(R.id.uri_tv)).setText(link);
            paste.findViewById(R.id.que_uri).performClick();
            assertNull(link, shadowOf(paste).getNextStartedActivity());
            assertEquals(text(R.string.scan_noUserCode), toast());
        }

        Intent intent = new Intent(app, ModifyDevActivity.class).putExtra("1", CAMERA);
        ModifyDevActivity form = Robolectric.buildActivity(ModifyDevActivity.class, intent).setup().get();
        // An empty user, an empty password and a four-digit password are each refused with their
        // own toast. The form stays open and nothing is saved.
        String[] users = {"", "admin", "admin"};
        String[] passwords = {"123456", "", "1234"};
        int[] messages = {R.string.no_null, R.string.no_null, R.string.main_passWeak};
        for (int i = 0; i < users.length; i++) {
            ((TextView) form.findViewById(R.id.edite_user_name)).setText(users[i]);
            ((TextView) form.findViewById(R.id.edite_password)).setText(passwords[i]);
            confirm(form);
            assertEquals(text(messages[i]), toast());
            assertFalse(form.isFinishing());
        }
        assertTrue(db().findAll(DevItem.class).isEmpty());
    }

    /** Runs the action and says whether it ended the app with System.exit(0). */
    private static boolean exits(Runnable action) {
        // The status stays -1 unless checkExit runs, so the method is true only for an exit with
        // code 0.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other check passes, so the action runs normally and setSecurityManager(null)
            // can remove this manager afterwards.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the JVM from exiting; the exception unwinds the action to the
                // catch below.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
        } catch (SecurityException exit) {
            // the app ended here
        } finally {
            // Removed in finally so later code, test runners included, can exit or run normally.
            System.setSecurityManager(null);
        }
        return status[0] == 0;
    }

    @Test
    public void sideMenuOpensItsScreensAndExitsAfterTheScreenIsRecreated() throws Exception {
        // After a recreate the menu fragment and its single back stack entry must still be there.
        ActivityController<MainActivity> controller = startApp().recreate();
        idle(200);
        final MainActivity main = controller.get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("menu"));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.findViewById(R.id.iv_left_title).performClick();
        int[] items = {R.id.item_remotePlay, R.id.item_category, R.id.four, R.id.five, R.id.eight};
        Class<?>[] screens = {RemotePlayBackActivity.class, LocalOfMediaActivity.class, SettingActivity.class,
                AboutWebActivity.class, MessageCenterActivity.class};
        // Each side menu item must start its screen within 2 s; item seven then ends the app with
        // exit code 0.
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(exits(() -> main.findViewById(R.id.seven).performClick()));
    }

    @Test
    public void backupIsRestoredAtAStartWithNoCameras() throws Exception {
        onlineCamera();
        MainActivity main = startApp().get();
        // Backup path under the database folder; deleted in finally so other tests never restore
        // from it.
        File backup = new File(DBHelper.DBdir + DBHelper.BACKUPDBNAME);
        try {
            main.findViewById(R.id.four).performLongClick();
            // A long press on item four makes the backup. After it a refresh still reads the
            // database, which shows it was opened again.
            assertEquals("备份成功！", toast());
            assertTrue(backup.isFile());
            ((OneFragment) main.getSupportFragmentManager().findFragmentByTag("tagfragment_one")).onRefresh();
            assertEquals(text(R.string.main_online), state(main, "Front door"));   // the database opens again

            // With the database closed and deleted, the next start finds no cameras and restores
            // the backup, password included.
            DBHelper.close();                               // the app's data is cleared
            app.deleteDatabase("xUtils.db");
            main = startApp().get();
            assertNotNull(row(main, "Front door"));
            assertEquals("123456", db().selector(DevItem.class).where("devID", "=", CAM1).findFirst().getPass());
        } finally {
            backup.delete();
        }
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsExits() throws Exception {
        final MainActivity main = startApp().get();
        // The first back only toasts the warning; a second back within two seconds exits with code
        // 0 and finishes the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(text(R.string.again_according_to_the_exit), toast());
        assertFalse(main.isFinishing());
        assertTrue(exits(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sideMenuWorksBeforeTheAppsBackgroundWorkRuns() throws Exception {
        List<Runnable> queued = new ArrayList<Runnable>();
        // AsyncTasks are queued but not run, so the version text and the menu must work without
        // background work. The queue is drained at the end.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);   // a busy worker pool
        final MainActivity main = startApp().get();
        assertEquals(text(R.string.version_code) + "  1.0", field(main, R.id.soft_version_code));
        main.findViewById(R.id.five).performClick();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
        queued.forEach(Runnable::run);
    }

    @Test
    public void eyeIconShowsThePasswordAsText() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        TextView password = (TextView) open(ModifyDevActivity.class).findViewById(R.id.edite_password);
        // One pixel inside the right padding, where the eye icon sits; a 300-wide field with 20
        // padding is touched at x = 279. An ACTION_UP there switches the field to a visible
        // password.
        int x = password.getWidth() - password.getPaddingRight() - 1;
        password.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }

    @Test
    public void copyIsToastedOnlyWhileTheShareScreenIsOpen() throws Exception {
        saveCamera(CAM1, "Front door", "admin", "123456");
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("devID", CAM1)).setup();
        click(share.get(), R.id.copy_share_uri);
        assertToast(R.string.copy_success_info);
        // After the share screen is destroyed, a clipboard change must not add a toast, so the
        // count stays the same.
        share.pause().stop().destroy();
        int shown = ShadowToast.shownToastCount();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "milk"));
        idle(100);
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
