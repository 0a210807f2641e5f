/*
 * Supplies colours to the date-picker library's base theme: the background circle and colorG
 * return fixed ARGB constants, while the title background and title text colours are looked up
 * from app colour resources through the stored context on each call.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.vs98.tsapp.R;

public class DatePickerTheme extends cn.aigestudio.datepicker.bizs.themes.DPBaseTheme {

    private Context context;
    public DatePickerTheme(Context context) {
        super();
        // colorTitleBG() and colorTitle() resolve colours through this context, so it must be non-null.
        this.context = context;
    }

    @Override
    public int colorBGCircle() {
        return 0x50b48172;
    }

    @Override
    public int colorG() {
        return 0xee888888;
    }

    @Override
    public int colorTitleBG() {
        return ContextCompat.getColor(this.context, R.color.app_main_bg);
    }

    @Override
    public int colorTitle() {
        return ContextCompat.getColor(this.context, R.color.sideslip_text_color);
    }

}
