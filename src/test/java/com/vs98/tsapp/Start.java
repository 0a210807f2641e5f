package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.time.Duration;

import standin.CameraStandIn;
import standin.Wire;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the cameras of stubs/cameras.json (the camera stand-in, on a free port) and the manifest's launcher activity
 * under Robolectric, with its runtime permissions granted, and prints what its screen shows.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                System.out.println("no launcher activity in the manifest of " + pkg);
                return;
            }
            CameraStandIn cameras = CameraStandIn.start(0, new FileReader("stubs/cameras.json"));
            System.setProperty(Wire.PORT_PROPERTY, String.valueOf(cameras.getPort()));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.permissions);
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println(cls.getName());
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View v, String indent) {
            if (v.getVisibility() == View.GONE) return;
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
            if (v.getVisibility() == View.INVISIBLE) line.append(" (hidden)");
            if (v.getId() > 0) {
                try {
                    line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (Exception ignored) {
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                line.append(" \"").append(((TextView) v).getText()).append('"');
            }
            System.out.println(line);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
