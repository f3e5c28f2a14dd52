/*
 * Grid decoration that splits each column gap between the two neighbouring cells, so every cell
 * keeps the same width. It assumes items fill the columns left to right with one span each,
 * because the column is the adapter position modulo spanCount.
 */
package com.fenlavia.qmykl.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing for a grid of spanCount columns: spacing px between columns and between rows.
 * includeEdge also puts spacing on the left and right edges, includeTopBottom above the first
 * row and below every row.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean includeTopBottom;

    public ItemSpaceDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTopBottom) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeTopBottom = includeTopBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed report NO_POSITION (-1) and get no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // Example with spanCount 3 and spacing 30: the columns get left/right 30/10, 20/20 and
            // 10/30. Each cell loses 40, and every inner gap is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // With the same 3 and 30 but no edges, the columns get 0/20, 10/10 and 20/0. Each cell
            // loses 20, and the inner gaps stay 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        if (includeTopBottom) {
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
