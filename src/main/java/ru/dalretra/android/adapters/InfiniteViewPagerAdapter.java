/*
 * Presents an unbounded sequence of integer offsets through a ViewPager that always has exactly
 * three pages. The middle page shows the current offset and its neighbours show offset minus one
 * and plus one. When a scroll settles on a side page, the views rotate, the pager snaps back to
 * the middle without animation and the delegate is told the new offset. The delegate creates and
 * binds the views and must be set before the pager instantiates pages.
 */
package ru.dalretra.android.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InfiniteViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

	private ViewPager mViewPager;
	/**
	 * Both arrays are indexed by pager slot 0 to 2. Each page view sits inside the container of
	 * its slot, and the pager holds the container.
	 */
	private View[] mViews = new View[3];
	private FrameLayout[] mContainers = new FrameLayout[3];
	private int mOffset;
	private int mPrevOffset;
	private int mNextOffset;
	private boolean mInitiated;
	private Delegate mDelegate;
	/**
	 * Set while the adapter snaps the pager back to the middle, so that the pager callbacks this
	 * triggers do not rotate the views again.
	 */
	private boolean mSelfCalled;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/**
	 * A fallback for settles that never report idle: onPageSelected schedules it 700 ms ahead, and
	 * it forces the idle handling.
	 */
	private final Runnable mIdleStateCallback = () -> {
		if (mScrollState != ViewPager.SCROLL_STATE_IDLE)
			onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
	};

	public InfiniteViewPagerAdapter() {
		mPrevOffset = -1;
		mNextOffset = 1;
	}

	/**
	 * The slot code reads indexes 0 to 2, so the array needs at least three entries.
	 */
	public InfiniteViewPagerAdapter(@NonNull View[] views) {
		mPrevOffset = -1;
		mNextOffset = 1;
		mViews = views;
	}

	public int getCurrentItem() {
		return mOffset;
	}

	public void setDelegate(@NonNull Delegate delegate) {
		mDelegate = delegate;
	}

	public void setViewPager(@Nullable ViewPager viewPager) {
		if (mViewPager != viewPager) {
			if (mViewPager != null) {
				mViewPager.removeOnAdapterChangeListener(this);
				mViewPager.removeOnPageChangeListener(this);
				if (mViewPager.getAdapter() == this)
					mViewPager.setAdapter(null);
			}
			mViewPager = viewPager;
			if (mViewPager != null) {
				mViewPager.setAdapter(this);
				// A newly attached pager starts on the middle slot, which holds the current
				// offset.
				mViewPager.setCurrentItem(1, false);
				mViewPager.addOnPageChangeListener(this);
				mViewPager.addOnAdapterChangeListener(this);
			}
		}
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	/**
	 * Jumps to any offset by binding the target into the neighbour slot on its side and scrolling
	 * there. Idle handling then treats it like a one-page move. Without an attached, instantiated
	 * pager, or when item equals the current offset, only the offsets are reset.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mOffset != item && mViewPager != null && mInitiated) {
			if (item > mOffset) {
				if (mNextOffset != item) {
					mNextOffset = item;
					reloadView(2, item);
					layoutView(2);
				}
				mViewPager.setCurrentItem(2, smoothScroll);
			} else {
				if (mPrevOffset != item) {
					mPrevOffset = item;
					reloadView(0, item);
					layoutView(0);
				}
				mViewPager.setCurrentItem(0, smoothScroll);
			}
			if (!smoothScroll) {
				onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
		} else {
			setOffset(item);
		}
	}

	public void reloadItem(int item) {
		if (mViewPager != null && mInitiated) {
			if (item == mPrevOffset) {
				reloadView(0, mPrevOffset);
			} else if (item == mOffset) {
				reloadView(1, mOffset);
			} else if (item == mNextOffset) {
				reloadView(2, mNextOffset);
			}
		}
	}

	private void reloadView(int position, int offset) {
		View view = mViews[position];
		if (view == null) {
			view = mDelegate.onCreateView(mViewPager);
			mViews[position] = view;
		}
		mDelegate.onBindView(mViewPager, view, offset);
	}

	private View layoutView(int position) {
		View view = mViews[position];
		FrameLayout container = mContainers[position];
		if (container == null) {
			container = new FrameLayout(mViewPager.getContext());
			mContainers[position] = container;
		} else {
			if (view != null) {
				// remove every child except the page view itself
				int l = container.getChildCount();
				// l counts the original children. i moves forward only past the page view, because
				// each removal shifts the later children down into index i.
				int i = 0;
				while (l > 0) {
					View child = container.getChildAt(i);
					if (child != view) {
						container.removeView(child);
					} else {
						i++;
					}
					l--;
				}
			}
		}
		if (view != null) {
			// The view may still belong to another slot's container after a rotation, so it is
			// detached before it is added here.
			if (view.getParent() != null && view.getParent() != container) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			if (view.getParent() == null) {
				container.addView(view);
			}
		}
		return container;
	}

	private void layoutViews() {
		layoutView(1);
		layoutView(0);
		layoutView(2);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mPrevOffset = mOffset - 1;
		mNextOffset = mOffset + 1;
	}

	// region OnPageChangeListener

	@Override
	public void onPageSelected(int position) {
		mScrollState = ViewPager.SCROLL_STATE_SETTLING;
		mViewPager.removeCallbacks(mIdleStateCallback);
		mViewPager.postDelayed(mIdleStateCallback, 700);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int offset;
		if (position == 0) {
			offset = mPrevOffset;
		} else if (position == 2) {
			offset = mNextOffset;
		} else {
			offset = mOffset;
		}
		mDelegate.onScrolled(mViewPager, offset, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mViewPager != null && state == ViewPager.SCROLL_STATE_IDLE) {
			mViewPager.removeCallbacks(mIdleStateCallback);
			// Example: offset 5, then setCurrentItem(9) binds 9 into slot 2. On idle the views
			// rotate and 5 differs from 9 minus 1, so setOffset(9) makes the neighbours 8 and 10.
			// Slot 0, which now holds the old middle view, is rebound to 8 and slot 2 to 10. After
			// an ordinary swipe only the slot that came in from the far side is rebound.
			if (!mSelfCalled) {
				int currentItem = mViewPager.getCurrentItem();
				if (currentItem != 1) {
					mSelfCalled = true;
					if (currentItem == 0) {
						View view = mViews[2];
						mViews[2] = mViews[1];
						mViews[1] = mViews[0];
						mViews[0] = view;
						if (mOffset != mPrevOffset + 1) {
							setOffset(mPrevOffset);
							reloadView(2, mNextOffset);
						} else {
							setOffset(mPrevOffset);
						}
						reloadView(0, mPrevOffset);
					} else if (currentItem == 2) {
						View view = mViews[0];
						mViews[0] = mViews[1];
						mViews[1] = mViews[2];
						mViews[2] = view;
						if (mOffset != mNextOffset - 1) {
							setOffset(mNextOffset);
							reloadView(0, mPrevOffset);
						} else {
							setOffset(mNextOffset);
						}
						reloadView(2, mNextOffset);
					}
					// This snap must happen while mSelfCalled is true; after it, layoutViews moves
					// each rotated view into its new slot's container.
					mViewPager.setCurrentItem(1, false);
					layoutViews();
					mDelegate.onScrollEnded(mViewPager, mOffset);
					mSelfCalled = false;
				}
			}
		}
	}

	// endregion

	// region PagerAdapter

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Marks that the pager has requested pages; until then setCurrentItem and reloadItem only
		// update offsets.
		mInitiated = true;
		int offset;
		if (position == 0) {
			offset = mPrevOffset;
		} else if (position == 2) {
			offset = mNextOffset;
		} else {
			offset = mOffset;
		}
		reloadView(position, offset);
		View view = layoutView(position);
		// The container is reused across instantiations, so it is moved under the pager's
		// container only when its parent differs.
		if (view.getParent() != container) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	// endregion

	// region OnAdapterChangeListener

	@Override
	public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
		// If the pager switches to another adapter, this adapter detaches its listeners and
		// releases the pager.
		if (oldAdapter != newAdapter && viewPager == mViewPager && oldAdapter == this) {
			setViewPager(null);
		}
	}

	// endregion

	public interface Delegate {
		@NonNull
		View onCreateView(@NonNull ViewPager viewPager);

		void onBindView(@NonNull ViewPager viewPager, @NonNull View view, int offset);

		void onScrolled(@NonNull ViewPager viewPager, int offset, float positionOffset, int positionOffsetPixels);

		void onScrollEnded(@NonNull ViewPager viewPager, int offset);
	}
}
