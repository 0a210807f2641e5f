/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its ScreenUtils class under the obfuscated letter j:
   a() is the screen landscape, b() is it portrait. */
package com.blankj.utilcode.utils;

import android.content.res.Configuration;

public class j {

    public static boolean a() {
        return n.a().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean b() {
        return n.a().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
