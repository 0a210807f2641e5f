/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its Utils class under the obfuscated letter n:
   init (a(Context)) keeps the application context that the other utilities use, a() gives it back. */
package com.blankj.utilcode.utils;

import android.content.Context;

public class n {
    private static Context context;

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context a() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }
}
