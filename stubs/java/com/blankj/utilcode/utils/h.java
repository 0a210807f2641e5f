/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its NetworkUtils class under the obfuscated letter h:
   a() is a network connected. */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class h {

    public static boolean a() {
        ConnectivityManager cm = (ConnectivityManager) n.a().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
