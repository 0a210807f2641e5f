/*
 * Two tests of the on-screen key bar: whether the device has one, and whether it takes room in the
 * activity's window now.
 */
package com.vs98.tsapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * The navigation bar with the on-screen keys.
 */
public class NavBarUtil {

    /** The device has on-screen keys: no hardware menu or back key. */
    public static boolean hasNavBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /** The bar takes room now: the window's visible frame stops short of the screen's bottom or right edge. */
    public static boolean isNavBarShown(Activity activity) {
        Point screen = new Point();
        // The real size counts the whole screen, bar included, while the visible frame leaves out
        // what the bar covers: on a 1080x1920 screen a frame bottom of 1794 means the bar is
        // shown.
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.bottom < screen.y || frame.right < screen.x;
    }
}
