/*
 * Gives every cell the same margin on all four sides, so two neighbouring cells are two margins
 * apart.
 */
package com.vs98.tsapp.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of 2 dp between the cells of a thumbnail grid.
 */
public class GridDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public GridDecoration(Context context) {
        // One dp rounded to pixels: density 3 gives 3 px per side and 6 px between cells.
        half = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
