/*
 * Reads the phone's IMEI, with a fallback given by the caller.
 */
package com.vs98.tsapp.server;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class ExampleUtil {

    /**
     * The phone's IMEI, or imei when it cannot be read.
     */
    public static String getImei(Context context, String imei) {
        // Any failure, such as a missing phone permission or no telephony service, is logged and
        // ends in the fallback, as does an empty ID.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = manager.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Log.e("ExampleUtil", "getImei: " + e.getMessage());
        }
        return imei;
    }
}
