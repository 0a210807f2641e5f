/*
 * Feeds GL2JNIViewGesture synthetic events under Robolectric and reads its renderer's zoom and
 * angleY and a control bar's visibility. All events share one down time and put every pointer at y
 * 500, so pinches and drags are horizontal only.
 */
package com.vs98.PlaySDK;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewGestureTest {
    private final GL2JNIViewGesture view = new GL2JNIViewGesture(RuntimeEnvironment.getApplication(), null);
    private final long down = SystemClock.uptimeMillis();
    private int changes;

    /**
     * Pointer ids equal their index, and xs gives one x per finger.
     */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
        }
        view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsAndDragMovesTheFlatPicture() {
        view.layout(0, 0, 1000, 1000);
        view.renderer.setGLTypeForState(-1);
        view.setScaleChanged(new GL2JNIViewGesture.ScaleChangedListener() {
            @Override
            public void onScaleChanged() {
                changes++;
            }
        });
        touch(MotionEvent.ACTION_DOWN, 300);
        // Index 1 shifted into the action marks the second finger going down; the two fingers
        // start 400 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 700);
        touch(MotionEvent.ACTION_MOVE, 250, 750);
        touch(MotionEvent.ACTION_MOVE, 100, 900);
        // After the fingers spread to 500 and then to 800 px apart, zoom is expected to be 1.6.
        assertEquals(1.6f, view.renderer.zoom, 0.001f);
        touch(MotionEvent.ACTION_MOVE, 0, 1000);
        touch(MotionEvent.ACTION_MOVE, 0, 1000);
        // Two more moves reach 1000 px apart, the second repeating the first; the listener is
        // expected to have fired twice in all.
        assertEquals(2, changes);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 1000);
        touch(MotionEvent.ACTION_UP, 0);

        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_MOVE, 600);
        // A one-finger drag of 100 px to the right is expected to turn angleY by 100 * 331 / 1000
        // = 33.1.
        assertEquals(100 * 331 / 1000f, view.renderer.angleY, 0.01f);
        touch(MotionEvent.ACTION_UP, 600);
    }

    @Test
    public void tapShowsAndHidesTheControlBar() {
        View bar = new View(RuntimeEnvironment.getApplication());
        view.setView(bar);
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        // Idles a second of main looper time so delayed work after the tap runs before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
        // After clearView, a further tap is expected to leave the bar GONE.
        view.clearView(bar);
        touch(MotionEvent.ACTION_DOWN, 500);
        touch(MotionEvent.ACTION_UP, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
