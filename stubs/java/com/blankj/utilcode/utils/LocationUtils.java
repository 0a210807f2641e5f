/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), LocationUtils:
   isGpsEnabled() is GPS on, isLocationEnabled() is any location provider on, openGpsSettings() opens the location
   settings. */
package com.blankj.utilcode.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) Utils.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static void openGpsSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        Utils.getContext().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
