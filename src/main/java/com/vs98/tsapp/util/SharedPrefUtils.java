/*
 * Static wrappers that read and write single preference values. The int and boolean helpers use
 * the private file named share, fetched on each call. The string helpers use the application's
 * default preferences file.
 */
package com.vs98.tsapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefUtils {
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(key, defValue);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getSharedPreferences(context);
        // commit writes synchronously on the calling thread, and its success result is not passed
        // on to the caller.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * The string helpers use the default preferences file instead. A key written by putString is
     * therefore not visible through getSharedPreferences, and the reverse is also true.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Committed synchronously, so a getString call that follows sees the new value.
        preferences.edit().putString(key, value).commit();
    }
}
