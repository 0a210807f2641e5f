/*
 * Places the picture with an image matrix. applyMatrix fits the picture inside the view,
 * multiplies it by zoom, centres it and adds a pan, clamped so no gap opens at an edge of a
 * picture larger than the view. The scale detector changes zoom and scales the pan with it. The
 * gesture detector pans on scroll, clicks on a single tap and starts the panorama screen on a
 * double tap. Size changes and new drawables recompute the matrix.
 */
package com.vs98.tsapp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.vs98.tsapp.MediaPreActivity;

/**
 * A picture that fits the view and zooms with two fingers (between the minimum zoom and 4x) and
 * pans with one. A tap clicks the view. A double tap on a panorama picture (type 0 to 2) opens it
 * in MediaPreActivity's panorama view.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Activity activity;
    /**
     * -1 means no type; a double tap acts only for 0, 1 or 2, and only once an activity and a path
     * are set.
     */
    private int picType = -1;
    private String picPath;
    private float zoom = 1f;
    private float minZoom = 1f;
    private float transX, transY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float old = zoom;
                // Clamped to minZoom..4: at zoom 2, a scale factor of 3 gives 6, which is kept at
                // 4.
                zoom = Math.max(minZoom, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // The pan scales by the same ratio, so going from zoom 2 to 4 turns a pan of 50
                // into 100 and keeps the same part of the picture in view; applyMatrix then clamps
                // it.
                transX *= zoom / old;
                transY *= zoom / old;
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed single taps wait out the double-tap window, so a double tap never also
                // clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (activity != null && picPath != null && picType >= 0 && picType <= 2) {
                    Intent intent = new Intent(activity, MediaPreActivity.class);
                    intent.putExtra("path", picPath);
                    intent.putExtra("type", picType);
                    activity.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the new one, so
                // subtracting them moves the picture with the finger.
                transX -= distanceX;
                transY -= distanceY;
                applyMatrix();
                return true;
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPicType(int type) {
        this.picType = type;
    }

    public void setPicPath(String path) {
        this.picPath = path;
    }

    /** Zoom relative to the fitted picture; the picture is centred again. */
    public void setZoom(float zoom) {
        // Not clamped to minZoom or MAX_ZOOM; only pinches are.
        this.zoom = zoom;
        transX = transY = 0;
        applyMatrix();
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets no events, so two fingers neither
        // pan nor tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    /** Fits the picture to the view, scales it by zoom and moves it by the pan, kept inside its edges. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Nothing is laid out or loaded yet; onSizeChanged and setImageDrawable call this again
        // once both exist.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 2000 by 2000 picture on a 1000 by 500 view fits at min(0.5, 0.25) = 0.25. At zoom 1
        // that is 500 by 500, so maxX is 0 and no pan is allowed. At zoom 4 it is 2000 by 2000,
        // with maxX 500 and maxY 750.
        float s = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight()) * zoom;
        float dw = d.getIntrinsicWidth() * s, dh = d.getIntrinsicHeight() * s;
        float maxX = Math.max(0, (dw - vw) / 2), maxY = Math.max(0, (dh - vh) / 2);
        transX = Math.max(-maxX, Math.min(maxX, transX));
        transY = Math.max(-maxY, Math.min(maxY, transY));
        drawMatrix.setScale(s, s);
        // Centres the scaled picture, then adds the pan. At zoom 4 in the example above, the x
        // offset is -500 plus transX, which ranges from -1000 to 0, so neither edge leaves a gap.
        drawMatrix.postTranslate((vw - dw) / 2 + transX, (vh - dh) / 2 + transY);
        setImageMatrix(drawMatrix);
    }
}
