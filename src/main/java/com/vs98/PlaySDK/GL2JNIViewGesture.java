/*
 * Turns touches into changes of the renderer's view state. Each touch event goes first to a pinch
 * detector, whose scale factor is clamped into the renderer's zoom range, and then to a gesture
 * detector. In that detector a single tap shows or hides the attached control view, and a
 * one-finger scroll drags the picture. Both paths write straight into the renderer's public fields
 * (zoom, angleX, angleY), which the renderer reads when it draws. The scale listener is called
 * only when the clamped zoom really changed.
 */
package com.vs98.PlaySDK;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The video view that layouts inflate: a GL2JNIView whose renderer follows pinch zoom and drag,
 * and that shows or hides a control bar on a tap.
 */
public class GL2JNIViewGesture extends GL2JNIView {
    /**
     * Called after a pinch has changed the renderer's zoom, not when clamping left the zoom as it
     * was.
     */
    public interface ScaleChangedListener {
        void onScaleChanged();
    }

    /**
     * Bands along the edges, in pixels, left to the controls laid over the picture: a drag that
     * starts there does not move the picture.
     */
    public int edgeMarginX;
    public int edgeMarginY;
    private ScaleChangedListener scaleChanged;
    private View controlView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GL2JNIViewGesture(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report taps and scrolls for
                // the rest of this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (controlView != null) {
                    // Switches between VISIBLE and GONE; a view that is INVISIBLE counts as not
                    // visible, so it becomes VISIBLE.
                    controlView.setVisibility(controlView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
                // Scrolls are ignored while a pinch is running, so two fingers zoom without also
                // dragging. The edge test uses the gesture's start point, so a drag that begins in
                // a margin stays ignored after it leaves the margin.
                if (down != null && !scaleDetector.isInProgress() && awayFromEdges(down)) {
                    // The detector's distances are the previous position minus the current one, so
                    // negating them gives the finger's own movement.
                    drag(-distanceX, -distanceY);
                }
                return true;
            }
        });
    }

    public void setScaleChanged(ScaleChangedListener listener) {
        this.scaleChanged = listener;
    }

    /**
     * A tap on the picture shows or hides this view.
     */
    public void setView(View view) {
        this.controlView = view;
    }

    public void clearView(View view) {
        // Clears the view only when it is the one currently set, so a screen detaching late does
        // not drop a view another screen has since set.
        if (this.controlView == view) {
            this.controlView = null;
        }
    }

    public void release() {
        renderer.release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress is already up to date when
        // onScroll runs for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    /**
     * Zoom runs from targetZoom to zoomLimit: a scale for the flat picture (type 5), a negative
     * distance for the panorama types, where nearer is bigger.
     */
    private void zoomBy(float factor) {
        float low = Math.min(renderer.targetZoom, renderer.zoomLimit);
        float high = Math.max(renderer.targetZoom, renderer.zoomLimit);
        // A positive zoom is multiplied and a negative one divided, so spreading the fingers
        // always enlarges the picture: with factor 2, zoom 1 becomes 2 and zoom -4 becomes -2,
        // which is nearer.
        float zoom = renderer.zoom > 0 ? renderer.zoom * factor : renderer.zoom / factor;
        // Clamps between the two limits whatever their order; e.g. targetZoom -4 and zoomLimit -1
        // allow -4 to -1.
        zoom = Math.max(low, Math.min(high, zoom));
        if (zoom != renderer.zoom) {
            renderer.zoom = zoom;
            if (scaleChanged != null) {
                scaleChanged.onScaleChanged();
            }
        }
    }

    private void drag(float dx, float dy) {
        GLRenderer r = renderer;
        if (r.getGLType() == 5) {
            // The flat picture follows the finger: at z = -4 the view's height spans
            // 8 * tan(22.5°) = 3.31 GL units, and the angles move it in 1/100 units.
            r.angleY += dx * 331 / getHeight();
            r.angleX += dy * 331 / getHeight();
        } else {
            // A drag across the view turns the panorama half round.
            r.angleY += dx * 180 / getWidth();
            // A drag over the full height tilts 90 degrees, clamped to angleXMin..angleXMax; e.g.
            // height 1000 and dy 100 add 9.
            r.angleX = Math.max(r.angleXMin, Math.min(r.angleXMax, r.angleX + dy * 90 / getHeight()));
            // Yaw is clamped only when a real range is set (min below max); otherwise it turns
            // without bound.
            if (r.angleYMin < r.angleYMax) {
                r.angleY = Math.max(r.angleYMin, Math.min(r.angleYMax, r.angleY));
            }
        }
    }

    private boolean awayFromEdges(MotionEvent e) {
        // The bounds are inclusive, and margins of 0 make the whole view count.
        return e.getX() >= edgeMarginX && e.getX() <= getWidth() - edgeMarginX
                && e.getY() >= edgeMarginY && e.getY() <= getHeight() - edgeMarginY;
    }
}
