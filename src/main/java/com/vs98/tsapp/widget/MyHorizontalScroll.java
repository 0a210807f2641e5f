/*
 * Forwards each scroll offset change, with the new and old x and y, to one optional listener after
 * the scroll view has handled it.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener where it has scrolled to.
 */
public class MyHorizontalScroll extends HorizontalScrollView {
    public interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the calls.
     */
    private ScrollListener listener;

    public MyHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
