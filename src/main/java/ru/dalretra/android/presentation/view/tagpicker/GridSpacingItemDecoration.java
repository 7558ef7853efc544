/*
 * Adds even spacing around RecyclerView items for grid, staggered-grid and linear layouts.
 * getItemOffsets finds the item's column and hands it to computeOffsets. That method splits the
 * horizontal spacing between neighbours so each gap totals one spacing, and includeEdge decides
 * whether outer edges also get spacing.
 */
package ru.dalretra.android.presentation.view.tagpicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int verticalSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    /**
     * With includeEdge, spacing 12 and 3 columns, columns 0, 1 and 2 get left/right offsets of
     * 12/4, 8/8 and 4/12, so the edges are 12 and each inner gap is 4+8. Without includeEdge they
     * get 0/8, 4/4 and 8/0. Integer division can drop a pixel when spacing is not a multiple of
     * columnCount.
     */
    private void computeOffsets(Rect outRect, int itemPosition, int column, int columnCount) {
        if (includeEdge) {
            outRect.left = spacing * (columnCount - column) / columnCount;
            outRect.right = spacing * (column + 1) / columnCount;
            // Only the first row gets a top offset, and every item gets a bottom offset, so rows
            // stay one verticalSpacing apart.
            if (itemPosition < columnCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = spacing * column / columnCount;
            outRect.right = spacing * ((columnCount - 1) - column) / columnCount;
            if (itemPosition >= columnCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Get the position of the view
        int itemPosition = parent.getChildAdapterPosition(view);
        // Get the column number of the view
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // Assumes each item occupies exactly one span, so the column is the position modulo
            // the span count.
            int column = itemPosition % spanCount;
            computeOffsets(outRect, itemPosition, column, spanCount);
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // The staggered manager places items itself, so the column comes from the span index
            // in the view's layout params rather than from the position.
            int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            computeOffsets(outRect, itemPosition, column, spanCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // Reached only for plain linear managers, because GridLayoutManager extends
            // LinearLayoutManager and is handled first. Both sides take the full spacing.
            outRect.left = spacing;
            outRect.right = spacing;
            if (includeEdge) {
                if (itemPosition == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
            } else {
                if (itemPosition > 0) {
                    outRect.top = verticalSpacing;
                }
            }
        }
    }

}
