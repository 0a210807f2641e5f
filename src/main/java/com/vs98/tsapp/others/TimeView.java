/*
 * Draws a 24-hour ruler for a horizontally scrolled timeline and converts between seconds and
 * pixels on it. The scale is multiple (4) pixels per minute, so the measured width is 1440 × 4 + 2
 * × padding = 5800 px whatever the parent offers, while the height follows the parent. onDraw lays
 * out 25 hour labels, 00 to 24, at hourWidth steps from padding, with tick marks along the top and
 * bottom edges. pixelsToSeconds removes padding from an x position, while secondsToPixels returns
 * a plain length; the static helpers split seconds into two-digit fields.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.vs98.tsapp.R;

public class TimeView extends View {
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int hourWidth;
    private int multiple;
    private int padding = 20;//与左边存在的距离
    private int hourTickLength;
    private int halfHourTickLength;
    private int quarterTickLength;
    private int topMargin;
    private String[] labels;
    private int totalMinutes = 1440;

    public int getSpace() {
        return padding;
    }

    public int getMultiple() {
        return multiple;
    }

    public int getTimeViewWidth() {
        return viewWidth;
    }


    public TimeView(Context context) {
        super(context);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        multiple = 4;
        hourTickLength = com.blankj.utilcode.utils.ConvertUtils.dp2px(10);
        halfHourTickLength = com.blankj.utilcode.utils.ConvertUtils.dp2px(7);
        quarterTickLength = com.blankj.utilcode.utils.ConvertUtils.dp2px(5);
        topMargin = com.blankj.utilcode.utils.ConvertUtils.dp2px(7);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        viewWidth = totalMinutes * multiple + padding * 2;
        labels = new String[25];
        for (int i = 0; i < 25; i++) {
            labels[i] = (i < 10) ? "0" + i : "" + i;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // hourWidth is 4 × 1440 / 24 = 240 px and is set only here, so onDraw relies on a measure
        // pass having run first.
        hourWidth = multiple * totalMinutes / 24;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.time_view_bg));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(38);
        paint.setColor(Color.WHITE);
        // ascent is negative, so the baseline (viewHeight − ascent) / 2 sits half the ascent below
        // the middle: with height 100 and ascent −36 it is 68, roughly centring the digits.
        int ascent = (int) paint.getFontMetrics().ascent;
        int bottomY = viewHeight - topMargin;
        int topY = topMargin;
        for (int i = 0; i < labels.length; i++) {
            // CENTER alignment at startX puts each label over its hour tick, not over the middle
            // of its hour; centerX is used only for the half-hour ticks.
            int startX = i * hourWidth + padding;
            int centerX = startX + hourWidth / 2;
            canvas.drawText(labels[i], startX, (viewHeight - ascent) / 2, paint);
            canvas.drawLine(startX, bottomY - hourTickLength, startX, bottomY, paint);
            canvas.drawLine(startX, topY, startX, topY + hourTickLength, paint);
            canvas.drawLine(centerX, bottomY - halfHourTickLength, centerX, bottomY, paint);
            canvas.drawLine(centerX, topY, centerX, topY + halfHourTickLength, paint);
            for (int j = 0; j < 6; j++) {
                // Steps of 240 / 6 = 40 px, ten minutes each; j = 0 and j = 3 fall under the hour
                // and half-hour ticks.
                int sx = j * hourWidth / 6 + startX;
                canvas.drawLine(sx, bottomY - quarterTickLength, sx, bottomY, paint);
                canvas.drawLine(sx, topY, sx, topY + quarterTickLength, paint);
            }
        }
    }

    /**
     * 根据秒数算像素长度
     * atLeastOne为true时向下取整，结果不大于0时改为向上取整；为false时向上取整。
     *
     * @param seconds   秒
     * @param atLeastOne 是否优先向下取整
     * @return int 像素长度
     */
    public int secondsToPixels(long seconds, boolean atLeastOne) {
        if (atLeastOne) {
            // With multiple 4: 90 s gives 6 px; 10 s gives 0.67, floors to 0, and falls through to
            // the ceiling, 1 px.
            int floor = (int) Math.floor((((float) multiple) * ((float) seconds)) / 60.0F);
            if (floor > 0) {
                return floor;
            }
            return (int) Math.ceil((((float) seconds) * ((float) multiple)) / 60.0F);
        }
        return (int) Math.ceil((((float) seconds) * ((float) multiple)) / 60.0F);
    }

    /**
     * 根据刻度长度算总时间
     *
     * @param pixels 像素长度
     * @return int 秒
     */
    public int pixelsToSeconds(int pixels) {
        // x = 20 gives 0 s and x = 260 gives 3600 s; each pixel is 15 s, and x below padding gives
        // a negative result.
        return ((pixels - padding) * 60) / multiple;
    }

    public int getSecondsPerPixel() {
        return 60 / multiple;
    }

    public static String formatHours(long secs) {
        if (secs < 0) {
            return "00";
        }
        int h = (int) (secs / 3600);
        return h < 10 ? "0" + h : String.valueOf(h);
    }

    public static String formatMinutes(long secs) {
        if (secs < 0) {
            return "00";
        }
        int m = (int) ((secs % 3600) / 60);
        return m < 10 ? "0" + m : String.valueOf(m);
    }


    public static String formatSeconds(long secs) {
        if (secs < 0) {
            return "00";
        }
        int s = (int) (secs % 60);
        return s < 10 ? "0" + s : String.valueOf(s);
    }
}
