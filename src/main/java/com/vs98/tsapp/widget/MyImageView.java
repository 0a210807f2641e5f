/*
 * Tints the icon with the shared theme colour while selected and clears the tint when deselected,
 * so setSelected alone switches both the state and the look.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon of a switchable function: selected (the function is on) it is tinted in the theme
 * colour.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // The colour is read once by ThemeManager and reused for every icon.
            setColorFilter(ThemeManager.getInstance(getContext()).getThemeColor());
        } else {
            clearColorFilter();
        }
    }
}
