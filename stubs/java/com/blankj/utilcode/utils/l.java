/* Stand-in for AndroidUtilCode (com.blankj.utilcode.utils, 2017), its TimeUtils class under the obfuscated letter l:
   a(millis) and a(millis, pattern) format a time ("yyyy-MM-dd HH:mm:ss" by default). */
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class l {

    public static String a(long millis) {
        return a(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String a(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
