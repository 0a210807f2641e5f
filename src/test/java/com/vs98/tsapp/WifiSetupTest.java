/*
 * Drives the Wi-Fi setup screens under Robolectric, faking the phone's Wi-Fi through shadows of
 * WifiManager and WifiInfo and each camera through the Camera objects held in cameras, and checks
 * the intents each screen starts. phoneWifi sets the connection and sends a sticky state
 * broadcast, scan builds fake scan results, texts reads the SSIDs shown in a list, and qrText
 * decodes the QR picture with ZXing. The tests move from screen to screen with next, push the main
 * looper's clock forward with idleFor where a screen waits on a timer, and poll camera state with
 * waitFor.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.server.WiFiStateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Camera;

/** Wi-Fi setup: the chooser, AP mode, the Wi-Fi QR picture and the camera's Wi-Fi from its settings. */
public class WifiSetupTest extends AppTestBase {

    @Test
    public void chooserShowsNoWifiThenPassesTheNetworkOn() throws Exception {
        // Wi-Fi is off before the app starts, so the chooser opens on its no-Wi-Fi view.
        phoneWifi(null, 0);
        MainActivity main = startApp().get();
        addMenu(main, R.id.key);
        Activity chooser = next(main).get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.no_wifi_view).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.option_one).getVisibility());

        // Wi-Fi comes on while the chooser is open; idle lets the state broadcast reach it before
        // the views are checked.
        phoneWifi("home5G", 5180);
        idle(100);
        assertEquals(View.GONE, chooser.findViewById(R.id.no_wifi_view).getVisibility());
        chooser.findViewById(R.id.option_one).performClick();
        SSIDActivity ssid = this.<SSIDActivity>next(chooser).get();
        Intent extras = ssid.getIntent();
        assertEquals("home5G", extras.getStringExtra("SSID"));
        assertEquals("00:11:22:33:44:55", extras.getStringExtra("BSSID"));
        assertEquals(5180, extras.getIntExtra("frequency", 0));
        // Option one sends innerConf false, and the network comes from the phone's connection info
        // set above.
        assertFalse(extras.getBooleanExtra("innerConf", true));
        assertEquals("home5G", ((EditText) ssid.findViewById(R.id.edit_wifi_ssid)).getText().toString());

        // a 5 GHz network: the tip shows and "next" does not go on
        assertEquals(View.VISIBLE, ssid.findViewById(R.id.not_support5G_tv).getVisibility());
        ((EditText) ssid.findViewById(R.id.edit_user_wifi_pwd)).setText("secret12");
        // 5180 MHz makes this a 5 GHz network, so "next" starts no activity even with a password
        // typed.
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        assertNull(shadowOf(ssid).getNextStartedActivity());
    }

    @Test
    public void apModeSendsTheChosenNetworkToTheCamera() throws Exception {
        // The phone is on an IPcam_ hotspot here, the case the AP-mode path is tested from.
        phoneWifi("IPcam_KLMNO", 2437);
        // One 2.4 GHz and one 5 GHz result; the list below shows only "home", so the 5180 MHz
        // entry is dropped.
        shadowOf(wifiManager()).setScanResults(new ArrayList<ScanResult>(Arrays.asList(scan("home", 2412), scan("home5G", 5180))));
        Activity chooser = Robolectric.buildActivity(AddCameraOptionActivity.class).setup().get();
        chooser.findViewById(R.id.option_two).performClick();
        WifiListActivity list = this.<WifiListActivity>next(chooser).get();
        assertTrue(list.getIntent().getBooleanExtra("innerConf", false));
        // The list reads scan results when it gets this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(200);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.wifi_list_recycView);
        assertEquals(Arrays.asList("home"), texts(rows));
        // The row is kept so the same network can be tapped again at the end.
        final View home = rows.getChildAt(0);
        home.performClick();
        SSIDActivity ssid = this.<SSIDActivity>next(list).get();
        ((EditText) ssid.findViewById(R.id.edit_user_wifi_pwd)).setText("secret12");

        // the camera is not (yet) in AP mode: the try fails with its message
        final Camera cam = cameras.camera(CAM3);
        cam.apMode = false;
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        idle(200);
        // Moves the main looper's clock 17 seconds on, far enough in this test for the failed try
        // to report its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(ssid.getString(R.string.configSSID_setFail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ssid).getNextStartedActivity());

        // asked again, the new try waits for its own result
        cam.apMode = true;
        // The toast count is saved so any toast from the first, failed try arriving late shows up
        // as a change.
        int toasts = ShadowToast.shownToastCount();
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        // The test waits for apMode to turn false before checking that neither a toast nor the
        // next screen has come yet.
        assertTrue(waitFor(() -> !cam.apMode, 3000));
        idle(200);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(shadowOf(ssid).peekNextStartedActivity());
        // Only after another 17 seconds of looper time does the next screen start, with the camera
        // holding the network and password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals("home", cam.wifiSsid);
        assertEquals("secret12", cam.wifiPassword);
        assertEquals(AddMethodActivity.class.getName(),
                shadowOf(ssid).getNextStartedActivity().getComponent().getClassName());

        // the password typed for the network is filled in next time
        home.performClick();
        SSIDActivity again = this.<SSIDActivity>next(list).get();
        assertEquals("secret12", ((EditText) again.findViewById(R.id.edit_user_wifi_pwd)).getText().toString());
    }

    @Test
    public void qrWifiShowsTheNetworkPictureAndGoesOnToAddMethods() throws Exception {
        // innerConf false at 2412 MHz takes SSIDActivity to the QR route instead of AP mode.
        Intent intent = new Intent().putExtra("innerConf", false).putExtra("frequency", 2412)
                .putExtra("SSID", "home").putExtra("BSSID", "00:11:22:33:44:55");
        SSIDActivity ssid = Robolectric.buildActivity(SSIDActivity.class, intent).setup().get();
        ((EditText) ssid.findViewById(R.id.edit_user_wifi_pwd)).setText("secret12");
        ssid.findViewById(R.id.wifi_perzi_next).performClick();
        ShareActivity share = this.<ShareActivity>next(ssid).get();
        final ImageView qr = (ImageView) share.findViewById(R.id.share_QR);
        // The QR picture appears some time after the screen opens, so this waits up to 10 seconds
        // for it.
        assertTrue(waitFor(() -> qr.getDrawable() != null, 10000));
        // The decoded text is compared exactly, separators and the trailing colon included.
        assertEquals("home:secret12:7:", qrText(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        share.findViewById(R.id.add_btn_qr).performClick();
        assertEquals(AddMethodActivity.class.getName(),
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraJoinsANetworkChosenInItsSettings() throws Exception {
        final Camera cam = cameras.camera(CAM1);
        // An extra network with signal 95 is added before the camera goes online; it is listed
        // first, ahead of "home" and "office".
        Camera.WifiAp cafe = new Camera.WifiAp();
        cafe.ssid = "cafe";
        cafe.signal = 95;
        cam.wifiAps.add(cafe);
        onlineCamera();
        Activity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.wifiConf).performClick();
        WifiConfActivity conf = this.<WifiConfActivity>next(settings).get();
        final RecyclerView rows = (RecyclerView) conf.findViewById(R.id.wifi_confi_list_rec);
        assertTrue(waitFor(() -> rows.getChildCount() == 3, 3000));
        assertEquals(Arrays.asList("cafe", "home", "office"), texts(rows));

        // Tapping the SSID text of row 2 ("office") opens the password dialog.
        rows.getChildAt(2).findViewById(R.id.wifi_ssid).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edite_wifi_conf_pwd)).setText("office-pw");
        dialog.findViewById(R.id.submitWifi).performClick();
        assertTrue(waitFor(() -> "office".equals(cam.wifiSsid), 3000));
        assertEquals("office-pw", cam.wifiPassword);

        // the countdown, then back to the main screen
        assertNull(shadowOf(conf).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Intent back = shadowOf(conf).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void oldFirmwareSetsWifiUpFromTheCameraHotspotOnly() throws Exception {
        // With this firmware version the Wi-Fi entry in settings is hidden while the phone is on
        // "home" and shown once it is on an IPcam_ hotspot.
        cameras.camera(CAM1).version = "20170101000000";
        onlineCamera();
        phoneWifi("home", 2412);
        assertEquals(View.GONE, open(SettingsActivity.class).findViewById(R.id.wifiConf).getVisibility());

        phoneWifi("IPcam_ABCDE", 2437);
        Activity settings = open(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifiConf).getVisibility());
        settings.findViewById(R.id.wifiConf).performClick();
        WifiConf conf = this.<WifiConf>next(settings).get();
        // Picks the second child of the content layout by position, so this breaks if that
        // layout's order changes.
        ViewGroup content = (ViewGroup) ((ViewGroup) conf.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        Intent started = shadowOf(conf).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("innerConf", false));
    }

    @Test
    public void apListOfAnUnsavedCameraSetsItsWifi() throws Exception {
        // The camera is given under "InnerdevID" with a typed login, not taken from a saved row.
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class,
                new Intent().putExtra("InnerdevID", CAM1)).setup().get();
        ((EditText) connect.findViewById(R.id.edite_user_name)).setText("admin");
        ((EditText) connect.findViewById(R.id.edite_password)).setText("123456");
        connect.getRightImage().performClick();
        final NetDevManager.DeviceNode node = NetDevManager.getInstance().findNode(CAM1);
        // Both the device node and the next screen must be ready before the AP list is opened.
        assertTrue(waitFor(() -> node.isReady() && shadowOf(connect).peekNextStartedActivity() != null, 5000));
        APdevListActivity ap = this.<APdevListActivity>next(connect).get();
        assertEquals(CAM1, ap.getIntent().getStringExtra("AP_devID"));
        final RecyclerView rows = (RecyclerView) ap.findViewById(R.id.ap_ssid_rec);
        assertTrue(waitFor(() -> rows.getChildCount() == 3, 3000));
        // The list shows the camera's networks in its order: tp_wifi_18, home, office.
        assertEquals(Arrays.asList("tp_wifi_18", "home", "office"), texts(rows));

        rows.getChildAt(2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.ap_user_wifi_pwd)).setText("office-pw");
        dialog.findViewById(R.id.optSure).performClick();
        final Camera cam = cameras.camera(CAM1);
        assertTrue(waitFor(() -> "office".equals(cam.wifiSsid), 3000));
        assertEquals("office-pw", cam.wifiPassword);
    }

    /** The phone joins a network, or turns Wi-Fi off when ssid is null, and the system says so. */
    private static void phoneWifi(String ssid, int frequency) {
        // With ssid null the blank WifiInfo is used as it is, Wi-Fi is turned off and the
        // broadcast carries WIFI_STATE_DISABLED.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID("00:11:22:33:44:55");
            shadowOf(info).setFrequency(frequency);
        }
        shadowOf(wifiManager()).setConnectionInfo(info);
        wifiManager().setWifiEnabled(ssid != null);
        // Being sticky, the last state is also handed to receivers that register after this call,
        // such as a screen opened later.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE,
                        ssid != null ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ScanResult scan(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID byte comes from the frequency, e.g. 2412 gives "00:11:22:33:44:12" and
        // 5180 gives "00:11:22:33:44:80".
        result.BSSID = "00:11:22:33:44:" + frequency % 100;
        result.frequency = frequency;
        return result;
    }

    private static List<String> texts(RecyclerView rows) {
        List<String> texts = new ArrayList<String>();
        // Reads only laid-out children, so the list reflects what the RecyclerView shows on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.wifi_ssid)).getText().toString());
        }
        return texts;
    }

    private static String qrText(Bitmap bm) throws Exception {
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // Copies the pixels row by row with the bitmap width as stride; QRCodeReader throws when
        // it finds no readable code.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
    }

    @Test
    public void chooserPassesTheSameNetworkAtEachTapAndLetsGoOfItsReceiver() throws Exception {
        phoneWifi("IPcam_KLMNO", 2437);
        // A pause and resume right after setup, so the taps happen after the chooser has gone
        // through onPause and onResume once.
        ActivityController<AddCameraOptionActivity> chooser =
                Robolectric.buildActivity(AddCameraOptionActivity.class).setup().pause().resume();
        // Two rounds, and both options must pass the same network each time.
        for (int i = 0; i < 2; i++) {
            click(chooser.get(), R.id.option_one);
            SSIDActivity ssid = this.<SSIDActivity>next(chooser.get()).get();
            assertEquals("IPcam_KLMNO", ((EditText) ssid.findViewById(R.id.edit_wifi_ssid)).getText().toString());
            click(chooser.get(), R.id.option_two);
            Intent next = shadowOf(chooser.get()).getNextStartedActivity();
            assertEquals(WifiListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("IPcam_KLMNO", next.getStringExtra("SSID"));
        }
        chooser.pause().stop().destroy();
        // Once the chooser is destroyed, no WiFiStateService may still be registered for Wi-Fi
        // state changes.
        for (Object receiver : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
            assertFalse(receiver instanceof WiFiStateService);
        }
    }

    @Test
    public void closedApListNoLongerTakesTheCameraReplies() throws Exception {
        onlineCamera();
        ActivityController<APdevListActivity> ap = Robolectric.buildActivity(APdevListActivity.class,
                new Intent().putExtra("AP_devID", CAM1)).setup();
        final RecyclerView.Adapter<?> rows = ((RecyclerView) ap.get().findViewById(R.id.ap_ssid_rec)).getAdapter();
        // Waits on the adapter's count, which is held on to so it can be read after the screen is
        // gone.
        assertTrue(waitFor(() -> rows.getItemCount() == 3, 3000));
        // The screen is closed before the camera's list changes.
        ap.pause().stop().destroy();
        Camera.WifiAp cafe = new Camera.WifiAp();
        cafe.ssid = "cafe";
        cameras.camera(CAM1).wifiAps.add(cafe);
        assertTrue(NetDevManager.getInstance().sendCommand(CAM1, 832, null));     // the next screen's scan
        idle(500);
        // The camera now has four networks, yet the closed screen's adapter must still hold three.
        assertEquals(3, rows.getItemCount());
    }
}
