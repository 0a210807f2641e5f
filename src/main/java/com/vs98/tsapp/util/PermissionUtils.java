package com.vs98.tsapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Two all-or-nothing permission tests: one asks the system about each permission, the other reads
 * the results handed to a permission request callback.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Both methods return false at the first result not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
