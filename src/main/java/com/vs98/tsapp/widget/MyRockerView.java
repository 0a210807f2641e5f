/*
 * Paints a grey pad and a theme-coloured knob, moves the knob with the finger and reports to one
 * listener. onSizeChanged centres the knob, and onTouchEvent moves it and calls invalidate so
 * onDraw repaints it at its new place. directionOf turns the knob's offset from the centre into
 * one of four directions. A press calls onStart and then reports a direction at once; release or
 * cancel recentres the knob and calls onFinish.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a round area with a knob that follows the finger inside it. The listener hears the
 * start of a touch, the direction the knob points to and the release.
 */
public class MyRockerView extends View {

    /** The direction is reported on every move. */
    public enum CallBackMode {
        CALL_BACK_MODE_MOVE
    }

    /** Four directions whose sectors are centred on the axes (the square grid turned by 45°). */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT
    }

    public interface RockerListener {
        void onStart();

        void onDirection(Direction direction);

        void onFinish();
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RockerListener listener;
    /**
     * Knob centre in view pixels; it is put back at the view centre on every size change and on
     * release.
     */
    private float knobX, knobY;

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(Color.LTGRAY);
        rockerPaint.setColor(ThemeManager.getInstance(context).getThemeColor());
    }

    public void setCallBackMode(CallBackMode mode) {
    }

    public void setOnShakeListener(DirectionMode mode, RockerListener listener) {
        this.listener = listener;
    }

    /**
     * Half the shorter side, so on a 300 by 200 view the pad radius is 100.
     */
    private float areaRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = areaRadius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, areaPaint);
        canvas.drawCircle(knobX, knobY, r / 3, rockerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStart();
                // fall through: the knob goes to the finger at once
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - cx, dy = event.getY() - cy;
                double len = Math.hypot(dx, dy);
                float max = areaRadius() * 2 / 3;
                // Clamps the knob to two thirds of the radius. With radius 100 the limit is about
                // 66.7, and a finger 100 px away is scaled by 0.667. The knob, whose own radius is
                // a third, then ends exactly at the pad's rim.
                if (len > max) {
                    dx *= max / len;
                    dy *= max / len;
                }
                knobX = cx + dx;
                knobY = cy + dy;
                invalidate();
                // A small band around the centre gives no direction.
                if (len < areaRadius() / 6) break;
                // The dead zone tests the finger's unclamped distance: with radius 100, anything
                // under about 16.7 px reports nothing, although the knob still moves.
                if (listener != null) listener.onDirection(directionOf(dx, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = cx;
                knobY = cy;
                invalidate();
                if (listener != null) listener.onFinish();
                break;
        }
        // Returning true keeps the view receiving the moves and the release of the gesture.
        return true;
    }

    /** Screen y grows downwards: an angle of -90° is up. */
    private static Direction directionOf(float dx, float dy) {
        // atan2 gives -180 to 180 degrees. A finger straight above the centre (dx 0, dy -10) gives
        // -90 and UP; one straight left gives 180 and falls through to LEFT. Each sector includes
        // its lower bound, so exactly 45 is DOWN and exactly -45 is RIGHT.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle >= -45 && angle < 45) return Direction.DIRECTION_RIGHT;
        if (angle >= 45 && angle < 135) return Direction.DIRECTION_DOWN;
        if (angle >= -135 && angle < -45) return Direction.DIRECTION_UP;
        return Direction.DIRECTION_LEFT;
    }
}
