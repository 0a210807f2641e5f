/*
 * Keeps the alarm regions as one flat list of points, four per region, and draws each as a filled,
 * outlined shape. While enabled is true, onTouchEvent follows one finger's drag, onDraw shows it
 * as a live outline, and the release appends the rectangle as four points. Every touch and every
 * setPoints call ends with invalidate, so the picture follows the list.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the alarm regions over a picture. Each region is four corner points in view pixels; while
 * enabled, a drag adds a rectangle as a new region, up to 8.
 */
public class DoodingView extends View {
    private static final int MAX_REGIONS = 8;

    public static class Point2 {
        public int x, y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Checked on every touch; while false the view takes no touches and they pass to the views
     * below.
     */
    public boolean enabled;
    private final List<Point2> points = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, curX, curY;
    private boolean dragging;

    public DoodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.argb(70, 255, 0, 0));
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
    }

    public List<Point2> getPoints() {
        return points;
    }

    /** Replaces the regions; null clears them. */
    public void setPoints(List<Point2> newPoints) {
        points.clear();
        if (newPoints != null) {
            points.addAll(newPoints);
        }
        invalidate();
    }

    public void clearPoints() {
        setPoints(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        // Clamps the finger to the view, so a drag that leaves the view ends on its edge and no
        // region reaches outside it.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With 8 regions (32 points) stored no new drag starts, so the release adds
                // nothing and no outline is drawn.
                dragging = points.size() < MAX_REGIONS * 4;
                downX = curX = x;
                downY = curY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                curX = x;
                curY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A drag with no width or no height, such as a plain tap, adds nothing. Example:
                // down at (100,80), up at (40,200) gives l=40, r=100, t=80, b=200 and the points
                // (40,80), (100,80), (100,200), (40,200).
                if (dragging && curX != downX && curY != downY) {
                    int l = (int) Math.min(downX, curX), r = (int) Math.max(downX, curX);
                    int t = (int) Math.min(downY, curY), b = (int) Math.max(downY, curY);
                    points.add(new Point2(l, t));
                    points.add(new Point2(r, t));
                    points.add(new Point2(r, b));
                    points.add(new Point2(l, b));
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only full groups of four points are drawn; a trailing group of fewer than four is
        // skipped.
        for (int i = 0; i + 3 < points.size(); i += 4) {
            Path path = new Path();
            path.moveTo(points.get(i).x, points.get(i).y);
            for (int j = 1; j < 4; j++) {
                path.lineTo(points.get(i + j).x, points.get(i + j).y);
            }
            path.close();
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, linePaint);
        }
        if (dragging) {
            canvas.drawRect(Math.min(downX, curX), Math.min(downY, curY),
                    Math.max(downX, curX), Math.max(downY, curY), linePaint);
        }
    }
}
