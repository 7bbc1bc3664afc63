/*
 * Converts a dp column width to pixels once and, before every layout pass, divides the list's
 * inner width by it to set the span count.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose column count is as many columns of the given width as the list's width holds (at
 * least one), recomputed at each layout.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public GridAutofitLayoutManager(Context context, int columnWidthDp) {
        super(context, 1);
        // For example, 160 dp at density 2.0 gives 320 px; the floor of 1 keeps the division in
        // onLayoutChildren from dividing by zero.
        columnWidth = Math.max(1, Math.round(columnWidthDp * context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A width of 1000 px with 16 px padding on each side leaves 968, and 968 / 320 gives 3
        // columns; a width of 0 before measuring keeps the previous count.
        if (width > 0) setSpanCount(Math.max(1, width / columnWidth));
        super.onLayoutChildren(recycler, state);
    }
}
