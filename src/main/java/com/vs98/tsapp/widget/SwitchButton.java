/*
 * Draws a ToggleButton as a rounded track with a white round thumb, and animates the thumb and the
 * track colour on every checked change. init clears the stock background and registers the button
 * as its own checked listener. The public setOnCheckedChangeListener only stores an outer
 * listener, which onCheckedChanged calls. onMeasure derives the corner radius and the two thumb
 * stops from the measured size. onCheckedChanged runs a 200 ms ObjectAnimator that drives
 * setAnimationProgress, which moves the thumb and stores progress for the colour blend in
 * drawBackground; onDraw paints track, border, then thumb.
 */
package com.vs98.tsapp.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.vs98.tsapp.R;

/**
 * 开关按钮
 */
public class SwitchButton extends ToggleButton implements CompoundButton.OnCheckedChangeListener {
    private final RectF bounds = new RectF(0f, 0f, 0f, 0f);
    private final Point thumbPosition = new Point(0, 0);
    private final Point offPosition = new Point(0, 0);
    private final Point onPosition = new Point(0, 0);
    private final Interpolator interpolator = new DecelerateInterpolator(1.0f);
    private final Paint paint = new Paint(1);
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private boolean initialized;
    private int radius;

    private int onColor;
    private int offColor;
    /** 1 when no slide runs, so a switch disabled before its first toggle shows its own colour. */
    float progress = 1;

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (this.initialized) {
            return;
        }
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        /**注册状态改变监听(一般为 Toggle 专属)*/
        super.setOnCheckedChangeListener(this);
        // offColor comes from the clouds colour resource and onColor from ThemeManager;
        // setEnableColor can replace onColor later.
        offColor = this.getResources().getColor(R.color.clouds);
        // 设置动态颜色
        onColor = ThemeManager.getInstance(getContext()).getThemeColor();
        this.initialized = true;
    }

    /**设置单选框状态改变监听器*/
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Only stores the outer listener. The superclass keeps this button as its listener, so the
        // slide always runs and onCheckedChanged forwards to the stored one.
        this.checkedListener = listener;
    }

    /**测量*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec) + getPaddingLeft() + getPaddingRight();
        // The spec size plus padding is resolved against the spec, and the mask drops the state
        // bits so only the pixel size remains.
        desiredWidth = ViewCompat.resolveSizeAndState(desiredWidth, widthMeasureSpec, 1) & MEASURED_SIZE_MASK;
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec) + getPaddingBottom() + getPaddingTop();
        desiredHeight = ViewCompat.resolveSizeAndState(desiredHeight, heightMeasureSpec, 0) & MEASURED_SIZE_MASK;
        // For a 100 by 50 result the radius is 25, the off stop is at x 25 and the on stop at x
        // 75, both at y 25.
        this.radius = (desiredHeight / 2);
        this.onPosition.set(desiredWidth - this.radius, this.radius);
        this.offPosition.set(this.radius, this.radius);

        // 设置初始位置（state changed 方会改变位置）
        if (isChecked()) {
            this.thumbPosition.set(this.onPosition.x, this.onPosition.y);
        } else {
            this.thumbPosition.set(this.offPosition.x, this.offPosition.y);
        }

        // The 1-pixel inset keeps the 2-pixel border stroke, which is centred on the edge, inside
        // the view.
        this.bounds.set(1, 1, desiredWidth - 1, desiredHeight - 1);
        this.setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawBackground(canvas);
        this.drawBorder(canvas);
        this.drawThumb(canvas);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The outer listener hears the change before the slide starts.
        if (this.checkedListener != null) {
            this.checkedListener.onCheckedChanged(buttonView, isChecked);
        }
        // The button is disabled while the 200 ms animation runs, so it cannot be toggled
        // mid-slide; the end callback gives back the state it had before (enabled when an
        // earlier slide was still running). Being disabled is also what makes drawBackground
        // blend colours.
        final boolean enabled = this.isEnabled() || this.progress < 1;
        this.setEnabled(false);
        // ObjectAnimator finds setAnimationProgress from the property name and calls it with
        // values from 0 to 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(SwitchButton.this, "animationProgress", new float[]{0.0F, 1.0F});
        animator.setDuration(200L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SwitchButton.this.setEnabled(enabled);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**画背景*/
    private void drawBackground(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        // Checked blends from offColor to onColor and unchecked the other way, so progress 0 shows
        // the old state's colour and progress 1 the new one.
        if (this.isEnabled()) {
            this.paint.setColor(this.getBgColor());
        } else if (this.isChecked()) {
            this.paint.setColor(this.blendColor(this.progress, this.offColor, this.onColor));
        } else {
            this.paint.setColor(this.blendColor(this.progress, this.onColor, this.offColor));
        }
        canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
    }

    /** 获取背景颜色*/
    private int getBgColor() {
        return (this.isChecked()) ? this.onColor : this.offColor;
    }

    /**画边框*/
    private void drawBorder(Canvas canvas) {
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        // The border uses the clouds colour, the same resource as offColor, in every state.
        this.paint.setColor(this.getResources().getColor(R.color.clouds));
        canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.paint);
    }

    /**画开关*/
    private void drawThumb(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setColor(Color.WHITE);
        this.paint.setAlpha(255);

        // The thumb radius is 85 percent of the track radius, e.g. (int) 21.25 = 21 for radius 25.
        canvas.drawCircle(this.thumbPosition.x, this.thumbPosition.y, (int) (this.radius * 0.85f), this.paint);
    }

    /**设置进度动画*/
    public void setAnimationProgress(float progress) {
        int currentPosition;
        int nextPosition;

        currentPosition = this.offPosition.x;
        nextPosition = this.onPosition.x;

        this.progress = progress;
        // Only x moves; y stays where onMeasure put it. DecelerateInterpolator(1.0) maps t to 1 -
        // (1 - t)^2, so with stops 25 and 75, progress 0.5 gives 25 + 0.75 * 50 = 62. When
        // unchecked, the value is mirrored across the width, so on a 100-pixel view the thumb runs
        // from 75 to 25 and 62 becomes 38.
        this.thumbPosition.x = this.interpolatePosition(progress, currentPosition, nextPosition);
        if (!isChecked()) {
            // 反向滑动
            this.thumbPosition.x = (getWidth() - this.thumbPosition.x);
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
        this.postInvalidate();
    }

    /**距离位置=初始值+插入*[终值-初始值]*/
    private int interpolatePosition(float progress, int startPosition, int endPosition) {
        return (int) (startPosition + this.interpolator.getInterpolation(progress) * (endPosition - startPosition));
    }

    /**设置颜色*/
    public void setEnableColor(int color) {
        // Only the track colour changes, and it shows on the next draw.
        onColor = color;
        postInvalidate();
    }

    /**
     * @param progress 最大为1.0
     */
    private int blendColor(float progress, Object startValue, int endValue) {
        // Each channel is cut from the packed ARGB int by shift and mask and moved linearly by
        // progress, e.g. at 0.5 a channel going from 0 to 255 becomes 0 + (int) 127.5 = 127. For
        // progress in 0..1 every channel stays between its ends, so repacking never spills into a
        // neighbouring channel.
        int startA = (Integer) startValue >> 24 & 0xFF;
        int startR = (Integer) startValue >> 16 & 0xFF;
        int startG = (Integer) startValue >> 8 & 0xFF;
        int startB = (Integer) startValue >> 0 & 0xFF;
        int endA = endValue >> 24 & 0xFF;
        int endR = endValue >> 16 & 0xFF;
        int endG = endValue >> 8 & 0xFF;
        int endB = endValue >> 0 & 0xFF;

        return (startA + (int) (progress * (endA - startA))) << 24 | (startR + (int) (progress * (endR - startR))) << 16 | (startG + (int) (progress * (endG - startG))) << 8 | startB + (int) (progress * (endB - startB));
    }
}
