/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), Utils:
   init(Context) keeps the application context that the other utilities use, getContext() gives it back. */
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }
}
