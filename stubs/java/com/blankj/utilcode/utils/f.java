/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its LocationUtils class under the obfuscated
   letter f: a() is GPS on, b() is any location provider on, c() opens the location settings. */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class f {

    public static boolean a() {
        LocationManager lm = (LocationManager) n.a().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean b() {
        LocationManager lm = (LocationManager) n.a().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static void c() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        n.a().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
