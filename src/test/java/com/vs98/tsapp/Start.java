/*
 * Runs the app's launcher activity once and prints its screen as text, for looking at the app
 * without a device. main hands the nested Launcher class to JUnitCore, prints the trace of every
 * failure and exits with 0 on success and 1 otherwise. launch builds the launcher activity from
 * the manifest's launch intent, idles it, then prints its class name and, through print, the view
 * tree under the window's decor view.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the cameras of stubs/cameras.json (the camera stand-in, on a free port) and the manifest's launcher activity
 * under Robolectric, with its runtime permissions granted, and prints what its screen shows.
 */
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore runs Launcher with whatever runner and rules AppTestBase
        // declares, as for any test.
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Launcher extends AppTestBase {
        @Test
        public void launch() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // A manifest with no launcher entry is reported and the run still passes.
            if (intent == null) {
                System.out.println("no launcher activity in the manifest of " + pkg);
                return;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle(3000);
            System.out.println(cls.getName());
            print(activity.getWindow().getDecorView(), "");
        }

        /**
         * Prints depth first with two more spaces per level, e.g. a child line "  TextView #title
         * \"Home\""; a GONE view and its whole subtree are skipped, and INVISIBLE ones are printed
         * with " (hidden)".
         */
        private static void print(View v, String indent) {
            if (v.getVisibility() == View.GONE) return;
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
            if (v.getVisibility() == View.INVISIBLE) line.append(" (hidden)");
            // An id with no resource entry name throws, and the line is then printed without a
            // name.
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
