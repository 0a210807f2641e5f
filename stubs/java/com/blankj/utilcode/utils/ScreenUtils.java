/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), ScreenUtils:
   isLandscape() is the screen landscape, isPortrait() is it portrait. */
package com.blankj.utilcode.utils;

import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isLandscape() {
        return Utils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return Utils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
