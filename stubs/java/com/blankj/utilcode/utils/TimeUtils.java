/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), TimeUtils:
   millis2String(millis) and millis2String(millis, pattern) format a time ("yyyy-MM-dd HH:mm:ss" by default). */
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String millis2String(long millis) {
        return millis2String(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
