/*
 * Reserves height pixels below every item through the item offsets and paints that strip in the
 * clouds colour, so the line fills exactly that gap.
 */
package com.vs98.tsapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A grey line of the given height (px) under each row of a vertical list.
 */
public class LineDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public LineDecoration(Context context, int height) {
        this.height = height;
        paint.setColor(context.getResources().getColor(com.vs98.tsapp.R.color.clouds));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children now laid out are painted; each strip spans the list's width inside its
        // left and right padding and starts at the child's bottom edge.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
