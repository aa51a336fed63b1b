/*
 * Computes each cell's margins from its adapter position alone. The column is position modulo
 * spanCount, and the first row is every position below spanCount. Every item is therefore taken to
 * occupy exactly one span.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid with spanCount columns. With includeEdge the outer edges
 * get the same gap as the inner ones; without it they get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * Each column gets the same share of the row's gaps, so the cells keep one width. For example,
     * 2 columns and 10px with includeEdge give left/right 10/5 and 5/10, top 10 on the first row and
     * bottom 10 on every row.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Shares are rounded down by integer division. With 3 columns and 10px, the columns
            // get 13, 13 and 14 pixels of side margin.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top gap, but every row gets a bottom gap, so consecutive
            // rows are exactly spacing apart.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Example without edges: 3 columns and 12px give left/right margins of 0/8, 4/4 and
            // 8/0. Each inner gap is 8+4 = 12 and the outer edges get 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
