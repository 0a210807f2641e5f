/*
 * Opens every activity in the app's manifest under Robolectric, one at a time, with the intent
 * extras that screen's callers put, and records each throwable instead of stopping at the first
 * failure. extras maps a screen's simple class name to alternating key/value pairs,
 * everyScreenOpens looks up each manifest entry there, and put copies each pair into the intent
 * through the putExtra overload matching the value's runtime type. The saved camera row is read
 * after onlineCamera has run and goes in as the playback screen's "curdev" extra.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.vs98.tsapp.bean.VideoImageBean;
import com.vs98.tsapp.db.DBHelper;
import com.vs98.tsapp.db.DevItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every activity of the manifest opens with the extras its callers pass. */
public class ScreensTest extends AppTestBase {
    private static final String ID = CAM1;

    /** The extras each screen's callers put (key, value, key, value...). */
    private static Map<String, Object[]> extras(DevItem camera) {
        Map<String, Object[]> m = new HashMap<String, Object[]>();
        // Every screen in this list gets only the camera id under "devID"; keys are simple class
        // names because the lookup below strips the package.
        String[] byDevId = {"MainYuvShowUI", "ModifyDevActivity", "SettingsActivity", "WifiConf", "WifiConfActivity",
                "TimenSettingActivity", "SoundSettingActivity", "TFManagerActivity", "FWManagerActivity",
                "PasswdManagerActivity", "AuthDetectActivity", "BaojinActivity", "RecordActivity", "AIActivity",
                "EnclosureActivity"};
        for (String name : byDevId) {
            m.put(name, new Object[] {"devID", ID});
        }
        m.put("ShareActivity", new Object[] {"devID", ID, "flag", "share"});
        m.put("APdevListActivity", new Object[] {"AP_devID", ID});
        // The keys "0" and "2" are used as they stand; this screen gets the camera id and the user
        // name under them.
        m.put("ConnectActivity", new Object[] {"0", ID, "2", "admin"});
        m.put("SSIDActivity", new Object[] {"SSID", "home", "BSSID", "00:11:22:33:44:55", "frequency", 2412,
                "innerConf", true});
        m.put("WifiListActivity", new Object[] {"innerConf", true});
        // camera is whatever row the query found; a null value fails every instanceof in put and
        // goes through the Serializable overload as null.
        m.put("RemotePlayBackActivity", new Object[] {"currentDevPlayback", true, "curdev", camera});
        m.put("MediaPreActivity", new Object[] {"path", "/sdcard/tsapp/picture/none.jpg", "type", -1});
        m.put("LocalPlayBackActivity", new Object[] {"GLdata",
                new VideoImageBean(1, "/sdcard/tsapp/videopic/none.jpg", false, -1, "/sdcard/tsapp/video/none", 0L)});
        return m;
    }

    @Test
    public void everyScreenOpens() throws Exception {
        onlineCamera();
        DevItem camera = DBHelper.getInstance(RuntimeEnvironment.getApplication()).selector(DevItem.class)
                .where("devID", "=", ID).findFirst();

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        Map<String, Object[]> extras = extras(camera);
        List<String> failures = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(pkg, info.name);
            // The name after the last dot is the lookup key, e.g.
            // "com.vs98.tsapp.SettingsActivity" gives "SettingsActivity"; a screen with no entry
            // gets e == null and opens with an empty intent.
            Object[] e = extras.get(info.name.substring(info.name.lastIndexOf('.') + 1));
            // Steps by two over key/value pairs, so every array above must have an even length.
            for (int i = 0; e != null && i < e.length; i += 2) {
                put(intent, (String) e[i], e[i + 1]);
            }
            try {
                // Catching Throwable also records Errors, so one broken screen does not hide the
                // ones after it.
                Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                // idle runs inside the try, so a throwable raised while the screen is idled is
                // recorded against this screen too.
                idle(150);
                controller.pause().stop().destroy();
            } catch (Throwable t) {
                t.printStackTrace();
                failures.add(info.name + ": " + t);
            }
        }
        // The count is checked before the failures, so an added or removed activity fails here
        // even when every screen opens.
        assertEquals(36, activities.length);
        // Comparing with an empty list puts every failing screen and its throwable into the
        // assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }

    /**
     * Parcelable is tested before the Serializable fallback, so a value that is both goes in as
     * Parcelable; any other type throws ClassCastException here, outside the try in the caller,
     * and fails the whole test.
     */
    private static void put(Intent intent, String key, Object value) {
        if (value instanceof String) intent.putExtra(key, (String) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
        else intent.putExtra(key, (Serializable) value);
    }
}
