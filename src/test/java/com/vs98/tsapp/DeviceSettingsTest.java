/*
 * Drives each device settings screen through its widgets and checks two things: what the screen
 * shows, and what ends up in the Camera object that cameras.camera(...) returns. Most tests call
 * onlineCamera() first, open one screen with open(...), and then poll with waitFor, because camera
 * replies land after the click that caused them. Results are read back from Camera fields, from
 * toasts through assertToast or ShadowToast, and from DevItem rows in the DBHelper database.
 * ShadowToast.reset() clears earlier toasts where a later assertion must not match one of them.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vs98.tsapp.adapter.TimeZoneAdapter;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;
import com.vs98.tsapp.manager.NetDevManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Camera;

/** The device settings menu and the screens it opens, against the camera stand-in. */
public class DeviceSettingsTest extends AppTestBase {

    /** Opens the device settings menu from the device list's row, as the user does. */
    private SettingsActivity openMenu() throws Exception {
        // The menu is reached the way a user reaches it. The row view is built straight from the
        // adapter at position 0, so the camera must be the first entry in the list. Clicking that
        // row's settings button is what starts SettingsActivity, and next(main) picks up the
        // activity that main started.
        onlineCamera();
        MainActivity main = startApp().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.swipe_item_setting).performClick();
        return this.<SettingsActivity>next(main).get();
    }

    @Test
    public void menuOpensEachRowsScreenForTheCamera() throws Exception {
        SettingsActivity menu = openMenu();
        // rows and screens are parallel arrays, so index i of one must match index i of the other.
        // For example, R.id.sound at index 6 pairs with SoundSettingActivity at index 6. Adding a
        // menu row means adding its screen at the same position.
        int[] rows = {R.id.time_setting, R.id.anth_detect_setting, R.id.tf_manager, R.id.record, R.id.wifiConf,
                R.id.baojin, R.id.sound, R.id.password_manager, R.id.firmware_manager};
        Class<?>[] screens = {TimenSettingActivity.class, AuthDetectActivity.class, TFManagerActivity.class,
                RecordActivity.class, WifiConfActivity.class, BaojinActivity.class, SoundSettingActivity.class,
                PasswdManagerActivity.class, FWManagerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // activity its own click started. Every screen must also be handed the camera's id
            // under "devID".
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(CAM1, started.getStringExtra("devID"));
        }
    }

    @Test
    public void passwordIsRefusedWhenEmptyDifferentOrShortAndAGoodOneIsUsedAtTheNextLogin() throws Exception {
        onlineCamera();
        PasswdManagerActivity screen = open(PasswdManagerActivity.class);
        EditText pass = (EditText) screen.findViewById(R.id.password);
        EditText repeat = (EditText) screen.findViewById(R.id.password_repeat);
        // Each refused pair matches the toast at the same index in why. An empty pair gives
        // no_null, pairs differing in the last character give different, and a matching
        // 4-character pair gives main_passWeak. The 6-character "abcdef" is accepted further down.
        String[][] refused = {{"", ""}, {"abcdef", "abcdeg"}, {"abcd", "abcd"}};
        int[] why = {R.string.no_null, R.string.different, R.string.main_passWeak};
        for (int i = 0; i < refused.length; i++) {
            pass.setText(refused[i][0]);
            repeat.setText(refused[i][1]);
            click(screen, R.id.iv_right_title);
            assertToast(why[i]);
        }
        // The camera still holds its original password after all three refusals, so none of them
        // sent a request.
        assertEquals("123456", cameras.camera(CAM1).password);

        ((EditText) screen.findViewById(R.id.user_name)).setText("guest");
        pass.setText("abcdef");
        repeat.setText("abcdef");
        click(screen, R.id.iv_right_title);
        // Both the camera and the stored DevItem must take the new password, each polled for up to
        // 3 s.
        assertTrue(waitFor(() -> "abcdef".equals(cameras.camera(CAM1).password), 3000));
        assertTrue(waitFor(() -> "abcdef".equals(DBHelper.getInstance(RuntimeEnvironment.getApplication())
                .selector(DevItem.class).where("devID", "=", CAM1).findFirst().getPass()), 3000));
        assertEquals("admin", DBHelper.getInstance(RuntimeEnvironment.getApplication())
                .selector(DevItem.class).where("devID", "=", CAM1).findFirst().getUser());
        assertToast(R.string.pwd_successfully);

        // A fresh start logs in with the stored credentials. The node can only become ready if the
        // stored password matches the camera's new one.
        startApp();
        assertTrue(waitFor(() -> NetDevManager.getInstance().findNode(CAM1).isReady(), 5000));
    }

    @Test
    public void soundShowsAndSetsTheCamerasAudioInAndOut() throws Exception {
        onlineCamera();
        // With output audio off before the screen opens, its two boxes start in different states:
        // in checked and out unchecked.
        cameras.camera(CAM1).enableOut = 0;
        SoundSettingActivity screen = open(SoundSettingActivity.class);
        CheckBox in = (CheckBox) screen.findViewById(R.id.sound_in);
        CheckBox out = (CheckBox) screen.findViewById(R.id.sound_out);
        // The in box is polled because its state arrives only after the screen has queried the
        // camera. The out box is read once that has happened.
        assertTrue(waitFor(in::isChecked, 2000));
        assertFalse(out.isChecked());
        // Each click toggles its box, leaving in off and out on. That is why the camera is
        // expected to end with enableIn 0 and enableOut 1.
        in.performClick();
        out.performClick();
        click(screen, R.id.iv_right_title);
        Camera cam = cameras.camera(CAM1);
        assertTrue(waitFor(() -> cam.enableIn == 0 && cam.enableOut == 1, 2000));
        assertToast(R.string.set_ok);
    }

    @Test
    public void sdCardShowsItsStatusAndFormatsWithProgress() throws Exception {
        onlineCamera();
        TFManagerActivity screen = open(TFManagerActivity.class);
        TextView state = (TextView) screen.findViewById(R.id.sd_state);
        TextView free = (TextView) screen.findViewById(R.id.available_size);
        assertTrue(waitFor(() -> text(R.string.tfSet_normal).equals(state.getText().toString()), 2000));
        // The total and free sizes are formatted with two decimals and a "G" suffix.
        assertEquals("30.00G", ((TextView) screen.findViewById(R.id.sd_size)).getText().toString());
        assertEquals("20.00G", free.getText().toString());

        click(screen, R.id.sdFormat);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        // The progress text is a format string. The regex drops everything from its first '%'
        // onwards, leaving a fixed prefix that can be matched while the progress number changes; a
        // text "Busy %1$d" would leave "Busy ".
        String formatting = text(R.string.formating2).replaceAll("%.*", "");
        assertTrue(waitFor(() -> state.getText().toString().startsWith(formatting), 2000));
        // After formatting, the status returns to normal within 5 s, free space equals the full
        // 30.00G, and the camera's recordings are gone.
        assertTrue(waitFor(() -> text(R.string.tfSet_normal).equals(state.getText().toString()), 5000));
        assertEquals("30.00G", free.getText().toString());
        assertTrue(cameras.camera(CAM1).recordings.isEmpty());
    }

    @Test
    public void timeZoneShowsTheCamerasAndSetsTheChosenOneWithTheClock() throws Exception {
        onlineCamera();
        TimenSettingActivity screen = open(TimenSettingActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.lv_time);
        TimeZoneAdapter zones = (TimeZoneAdapter) list.getAdapter();
        // Waits until the adapter marks the camera's current offset as selected before choosing
        // another. Picking the row at position 15 must then give the camera a timeZone of 60.
        assertTrue(waitFor(() -> zones.getSelectedOffset() == 480, 2000));
        zones.getView(15, null, list).performClick();
        // The camera's clock is moved an hour off just before saving. A remaining offset under 5 s
        // therefore proves the save also sent the phone's clock along with the zone.
        cameras.camera(CAM1).clockOffsetMs = 3600000;
        click(screen, R.id.iv_right_title);
        Camera cam = cameras.camera(CAM1);
        assertTrue(waitFor(() -> cam.timeZone == 60, 2000));
        assertTrue(Math.abs(cam.clockOffsetMs) < 5000);
        assertToast(R.string.set_ok);
    }

    @Test
    public void recordScheduleShowsAndSetsOnOffAndHours() throws Exception {
        onlineCamera();
        RecordActivity screen = open(RecordActivity.class);
        CheckBox on = (CheckBox) screen.findViewById(R.id.triggerVideotape);
        TextView start = (TextView) screen.findViewById(R.id.recode_start_time);
        // The close time label is polled as the sign that the schedule has loaded. The on box and
        // the start label are read only after that.
        assertTrue(waitFor(() -> "23:59".equals(((TextView) screen.findViewById(R.id.recode_close_time))
                .getText().toString()), 2000));
        assertTrue(on.isChecked());
        assertEquals("0:00", start.getText().toString());

        click(screen, R.id.starttime);
        // The start-time picker opens as a PopupWindow, found through the application shadow's
        // latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) popup.getContentView().findViewById(R.id.TimePicker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        popup.getContentView().findViewById(R.id.datepicker_btsure).performClick();
        // Gives the confirm click time to reach the label. The hour is shown without zero padding,
        // so 8:30 reads "8:30".
        idle(50);
        assertEquals("8:30", start.getText().toString());
        // Unchecking the box before saving must reach the camera as recordType 0, together with
        // the new start of 8:30.
        on.performClick();
        click(screen, R.id.iv_right_title);
        Camera cam = cameras.camera(CAM1);
        assertTrue(waitFor(() -> cam.recordType == 0 && cam.startHour == 8 && cam.startMins == 30, 2000));
        assertToast(R.string.set_ok);
    }

    @Test
    public void recordScheduleIsRefusedWithoutACard() throws Exception {
        onlineCamera();
        // With no card reported before the screen opens, loading toasts tfSet_noTf and leaves the
        // box unchecked.
        cameras.camera(CAM1).sdStatus = 0;
        RecordActivity screen = open(RecordActivity.class);
        CheckBox on = (CheckBox) screen.findViewById(R.id.triggerVideotape);
        assertTrue(waitFor(() -> text(R.string.tfSet_noTf).equals(ShadowToast.getTextOfLatestToast()), 2000));
        assertFalse(on.isChecked());
        ShadowToast.reset();
        // A click on the box is reverted and toasts again. The reset above lets assertToast see
        // this second toast rather than the one from loading.
        on.performClick();
        assertFalse(on.isChecked());
        assertToast(R.string.tfSet_noTf);
        click(screen, R.id.iv_right_title);
        // Leaves time for any save request to arrive. recordType still being 1 shows that nothing
        // was changed.
        idle(500);
        assertEquals(1, cameras.camera(CAM1).recordType);
    }

    @Test
    public void firmwareShowsItsVersionAndTheHiddenRebootReachesTheCamera() throws Exception {
        onlineCamera();
        FWManagerActivity screen = open(FWManagerActivity.class);
        assertEquals(CAM1, ((TextView) screen.findViewById(R.id.cloudID)).getText().toString());
        assertEquals("TS-P2", ((TextView) screen.findViewById(R.id.model)).getText().toString());
        assertEquals("20230615101500", ((TextView) screen.findViewById(R.id.curVer)).getText().toString());
        View reboot = screen.findViewById(R.id.fwReboot);
        assertEquals(View.GONE, reboot.getVisibility());
        // The reboot button stays hidden until restartDev has been clicked five times.
        for (int i = 0; i < 5; i++) {
            click(screen, R.id.restartDev);
        }
        assertEquals(View.VISIBLE, reboot.getVisibility());
        reboot.performClick();
        // The reboot click must reach the camera as powerCtrl 1.
        assertTrue(waitFor(() -> cameras.camera(CAM1).powerCtrl == 1, 2000));
        assertToast(R.string.set_ok);
    }

    @Test
    public void firmwareUpdateOfferedByTheServerRunsOnTheCameraWithItsProgress() throws Exception {
        // The server is started before the camera comes online, so the screen's update check has
        // somewhere to go. The update button shows only when that check offers an update.
        startServer();
        onlineCamera();
        FWManagerActivity screen = open(FWManagerActivity.class);
        View update = screen.findViewById(R.id.fwUpdate);
        assertTrue(waitFor(() -> update.getVisibility() == View.VISIBLE, 5000));
        // The check's query carries devid, cloudid, curver and model in that order, with more
        // parameters after the trailing '&'.
        assertTrue(server.received.stream().anyMatch(r -> r.startsWith("GET /api/v1/updatecheck?devid=HID-0001&cloudid="
                + CAM1 + "&curver=20230615101500&model=TS-P2&")));
        update.performClick();
        // The update click must run exactly one upgrade on the camera. The progress dialog's
        // stateInfo must then end on gu_update_done.
        assertTrue(waitFor(() -> cameras.camera(CAM1).upgrades == 1, 2000));
        TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.stateInfo);
        assertTrue(waitFor(() -> text(R.string.gu_update_done).equals(status.getText().toString()), 3000));
    }

    @Test
    public void authDetectAsksTheCameraOnceAndGetsItsAnswer() throws Exception {
        onlineCamera();
        open(AuthDetectActivity.class);
        // Lets the request and its answer complete. The leading space in " 2179" keeps a longer
        // number ending in those digits from counting, and exactly one match shows the camera was
        // asked only once.
        idle(300);
        // The screen logs the 2179 answer to its 2178 request as a code it does not use.
        int answers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AuthDetectActivity")) {
            answers += item.msg.endsWith(" 2179") ? 1 : 0;
        }
        assertEquals(1, answers);
    }

    @Test
    public void settingACameraThatIsNotReadyShowsTheError() throws Exception {
        // The camera is stored but not running, so its node cannot be ready when the screen saves.
        // The reset keeps an earlier toast from matching errys.
        cameras.setRunning(CAM1, false);
        saveCamera(CAM1, "Front door", "admin", "123456");
        SoundSettingActivity screen = open(SoundSettingActivity.class);
        ShadowToast.reset();
        click(screen, R.id.iv_right_title);
        idle(50);
        assertEquals(text(R.string.errys), ShadowToast.getTextOfLatestToast());
        // The firmware screen opens before the camera's capacity is known.
        open(FWManagerActivity.class);
    }

    @Test
    public void recordScheduleRefusedByTheCameraShowsTheFailureAndStays() throws Exception {
        onlineCamera();
        RecordActivity screen = open(RecordActivity.class);
        assertTrue(waitFor(((CheckBox) screen.findViewById(R.id.triggerVideotape))::isChecked, 2000));
        // The card disappears only after the schedule has loaded, so the save is refused by the
        // camera rather than by the screen. The screen toasts configSSID_setFail and is still open
        // 1.6 s later.
        cameras.camera(CAM1).sdStatus = 0;
        click(screen, R.id.iv_right_title);
        assertToast(R.string.configSSID_setFail);
        idle(1600);
        assertFalse(screen.isFinishing());
    }
}
