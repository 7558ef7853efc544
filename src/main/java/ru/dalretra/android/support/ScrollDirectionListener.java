/*
 * Reports scroll direction to subclasses through onScrollUp and onScrollDown, for both
 * RecyclerView and AbsListView. The list view path compares the first visible item's index, or
 * that item's top when the index is unchanged. The recycler path adds dy to an offset and compares
 * it with the last recorded top.
 */
package ru.dalretra.android.support;

import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {
	private int lastFirstVisibleItem;
	private int lastChildTop;
	/**
	 * Never assigned here, so it stays 0 and any nonzero change fires a callback.
	 */
	private int scrollThreshold;
	private int scrollOffset;
	private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

	private int getFirstChildTop(AbsListView view) {
		return view == null || view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
	}

	private boolean isFirstVisibleItem(int firstVisibleItem) {
		return firstVisibleItem == lastFirstVisibleItem;
	}

	private void checkScrollDelta(int before, int after) {
		// Example: a top moving from 0 to -20 makes before exceed after, so onScrollUp runs; a
		// move from 0 to 15 runs onScrollDown.
		if (Math.abs(before - after) > scrollThreshold) {
			if (before > after)
				onScrollUp();
			else
				onScrollDown();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView view, int state) {
		// Settling at offset 0 (no net move since the scroll started) reports an up scroll. The
		// offset is then rebased when scrolling starts or stops.
		if (state == RecyclerView.SCROLL_STATE_IDLE && scrollOffset == 0)
			onScrollUp();
		if (scrollState == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_IDLE)
			scrollOffset = lastChildTop;

		scrollState = state;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		scrollOffset += dy;
		checkScrollDelta(lastChildTop, scrollOffset);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0)
			return;
		if (isFirstVisibleItem(firstVisibleItem)) {
			int top = getFirstChildTop(view);
			checkScrollDelta(lastChildTop, top);
			lastChildTop = top;
		} else {
			// A larger first index means the list moved toward later items, and that is reported
			// as up.
			if (firstVisibleItem > lastFirstVisibleItem)
				onScrollUp();
			else
				onScrollDown();
			lastChildTop = getFirstChildTop(view);
			lastFirstVisibleItem = firstVisibleItem;
		}
	}

	protected abstract void onScrollUp();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected abstract void onScrollDown();
}
