/*
 * Opens side-menu screens from a started MainActivity and checks their effects. Each setting
 * switch is flipped, its value is looked up in the store that holds its key, and a reopened
 * settings screen must show the flipped states. The connection info switch must show info over
 * live video. The help page's URL follows the default locale, and back steps through the web
 * view's history before finishing.
 */
package com.vs98.tsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.blankj.utilcode.utils.SPUtils;
import com.vs98.tsapp.others.MyAppLication;
import com.vs98.tsapp.util.SetsSp;
import com.vs98.tsapp.util.SharedPrefUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

/** The app settings of the side menu, and the help page. */
public class AppSettingsTest extends AppTestBase {
    @After
    public void restore() {
        // These static flags outlive a test in the same process, so they are put back to false.
        MyAppLication.flowEnabled = false;
        MyAppLication.alarmEnabled = false;
        MyAppLication.alarmSoundEnabled = false;
    }

    /** Opens a screen of the side menu, as the user does. */
    private <T extends Activity> T fromMenu(MainActivity main, int item) throws Exception {
        main.findViewById(item).performClick();
        // peek leaves the intent queued so next can take it; the wait covers a start that comes
        // later than the click.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 2000));
        return this.<T>next(main).get();
    }

    @Test
    public void appSwitchesAreStoredAndKept() throws Exception {
        MainActivity main = startApp().get();
        SettingActivity settings = fromMenu(main, R.id.four);
        int[] switches = {R.id.ptz_option, R.id.devNetTimeSet, R.id.devNetInfoViewSet, R.id.flow_switch,
                R.id.baojin_switch, R.id.baojin_sound_switch};
        boolean[] was = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            CompoundButton box = (CompoundButton) settings.findViewById(switches[i]);
            // Remembers each state before flipping it, for the reopened screen's check.
            was[i] = box.isChecked();
            box.performClick();
        }
        Context app = RuntimeEnvironment.getApplication();
        // Three different stores hold these keys; the fixed expected values assume each switch
        // started from the opposite value.
        assertTrue(new SPUtils("appSets").getBoolean("ptz_option", false));
        assertFalse(SetsSp.getInstance(app).getBoolean("devNetTimeSet", true));
        assertTrue(SetsSp.getInstance(app).getBoolean("devNetInfoViewSet_enable", false));
        for (String key : new String[] {"key_flow", "key_baojin", "key_baojin_sound"}) {
            assertTrue(key, SharedPrefUtils.getBoolean(app, key, false));
        }

        SettingActivity again = fromMenu(main, R.id.four);
        for (int i = 0; i < switches.length; i++) {
            // A new screen reads the stored values, so each box must show the flipped state.
            assertEquals(!was[i], ((CompoundButton) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void connectionInfoSwitchShowsItOverTheLiveVideo() throws Exception {
        onlineCamera();
        MainActivity main = startApp().get();
        fromMenu(main, R.id.four).findViewById(R.id.devNetInfoViewSet).performClick();
        ListView list = (ListView) main.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_left).performClick();
        MainYuvShowUI live = this.<MainYuvShowUI>next(main).get();
        assertTrue(waitFor(() -> live.findViewById(R.id.dev_info).getVisibility() == View.VISIBLE, 3000));
    }

    @Test
    public void helpPageLoadsTheManualOfThePhonesLanguageAndBackGoesBackInItsHistory() throws Exception {
        // A Taiwan locale is expected to load the cht manual.
        Locale.setDefault(Locale.TAIWAN);
        AboutWebActivity help = fromMenu(startApp().get(), R.id.five);
        WebView web = (WebView) help.findViewById(R.id.about_webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://manual.example/app/doc/cht/", page.getLastLoadedUrl());
        // The web engine keeps each page it shows in its history.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        // The client handles the link itself, and the test pushes the loaded page to history as
        // the engine would.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://manual.example/app/doc/cht/wifi.html");
        page.pushEntryToHistory(page.getLastLoadedUrl());
        assertEquals("https://manual.example/app/doc/cht/wifi.html", web.getUrl());
        // Back steps to the previous page while there is one, and finishes the screen only after
        // that.
        help.findViewById(R.id.tv_left_title).performClick();
        assertEquals("https://manual.example/app/doc/cht/", web.getUrl());
        assertFalse(help.isFinishing());
        help.findViewById(R.id.tv_left_title).performClick();
        assertTrue(help.isFinishing());

        // A German locale is expected to get the eng manual.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("https://manual.example/app/doc/eng/",
                shadowOf((WebView) fromMenu(startApp().get(), R.id.five).findViewById(R.id.about_webview))
                        .getLastLoadedUrl());
        // Traditional Chinese for Hong Kong is expected to get the same cht manual as Taiwan.
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-HK"));
        assertEquals("https://manual.example/app/doc/cht/",
                shadowOf((WebView) fromMenu(startApp().get(), R.id.five).findViewById(R.id.about_webview))
                        .getLastLoadedUrl());
    }
}
