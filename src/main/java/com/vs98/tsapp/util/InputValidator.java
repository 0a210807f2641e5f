/*
 * Static reads of the display size and a filled-field check, with no state.
 */
package com.vs98.tsapp.util;

import android.content.Context;

/**
 * Screen size in pixels, and the test that form fields are filled.
 */
public class InputValidator {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when no value is null or empty. */
    public static boolean isNotEmpty(String... values) {
        // Stops at the first null or empty value; with no values the answer is true, and a value
        // of only spaces counts as filled.
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
