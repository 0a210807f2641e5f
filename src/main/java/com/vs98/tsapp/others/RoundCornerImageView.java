/*
 * Draws the image clipped to a rounded rectangle that covers the whole view, with 4 dp corner
 * radii.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vs98.tsapp.util.StatusBarUtils;

public class RoundCornerImageView extends ImageView {

    public RoundCornerImageView(Context context) {
        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //clip the Canvas
        Path path = new Path();
        // The path is rebuilt on every draw from the current size, so a resize is picked up. The
        // clip has to be set before super.onDraw draws the image, or the corners would not be cut.
        int w = getWidth();
        int h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        path.addRoundRect(rect, StatusBarUtils.dp2px(getContext(), 4.0F),
                StatusBarUtils.dp2px(getContext(), 4.0F), Path.Direction.CW);
        canvas.clipPath(path);
        //draw the bitmap
        super.onDraw(canvas);
    }
}
