/*
 * Gives every item the same left, right and bottom offsets and no top offset. The first row
 * therefore touches the list's top edge, and the last row still gets the bottom gap.
 */
package com.fenlavia.qmykl.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fixed spacing around each row of a list: left, bottom (between rows) and right, in px.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int space;
    private int right;

    public SpaceItemDecoration(int left, int space, int right) {
        this.left = left;
        this.space = space;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = space;
    }
}
