/*
 * Resolves the colour once, from the theme of the first context passed to getInstance, and keeps
 * it in a static for the process. Contexts passed later are ignored, so a theme change after that
 * point is not seen.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.content.res.TypedArray;

import com.vs98.tsapp.R;

/**
 * The app's theme colour for views that draw themselves: the theme's colorAccent, or app_main_bg
 * where the theme sets none.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final int themeColor;

    private ThemeManager(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        themeColor = a.getColor(0, context.getResources().getColor(R.color.app_main_bg));
        a.recycle();
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context);
        }
        return instance;
    }

    public int getThemeColor() {
        return themeColor;
    }
}
