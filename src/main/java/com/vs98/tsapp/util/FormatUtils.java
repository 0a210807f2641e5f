package com.vs98.tsapp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class FormatUtils {

    public static String formatTime(long milliSeconds, String pattern){
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliSeconds));
    }

    /** formatTime in UTC, for the day numbers that the media tables store as whole UTC days. */
    public static String formatUtcTime(long milliSeconds, String pattern){
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliSeconds));
    }

    /**
     * Null or empty counts as not weak. matches needs a whole-string match, so "admin1" is not
     * caught by the literal check.
     */
    public static boolean isWeakPassword(String pwd) {
        if(pwd == null || pwd.length() == 0){
            return false;
        }
        int pwdLen = pwd.length();
        if (pwdLen < 6) {
            return true;
        }
        if(pwd.matches("admin") || pwd.matches("123456")){
            return true;
        }
        // Flags a repeat of one character: "aaaaaa" is weak, while "aaaaab" is not. The character
        // is quoted, so "[", "^" or "\" stand for themselves.
        String regex = "^(" + Pattern.quote(pwd.substring(0, 1)) + "){" + pwdLen + "}";
        return pwd.matches(regex);
    }
}
