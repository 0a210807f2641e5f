/*
 * Forwards every horizontal scroll change to one optional listener, passing itself so one listener
 * can serve several views.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener where it has scrolled to.
 */
public class ObservableScrollView extends HorizontalScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt);
    }

    private ScrollViewListener listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The view's own scroll handling runs first, so the listener sees the new position already
        // applied; with no listener set only that handling happens.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
