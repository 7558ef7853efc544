/*
 * Presents an unbounded run of logical positions through a ViewPager that only ever holds three
 * slots: slot 0 shows the position before the current one, slot 1 the current one and slot 2 the
 * next one. Content views come from PageCallbacks.newPage and are reused. attachPage binds a view
 * to a logical position, movePage relays scrolling, and settlePage reports the new position. When
 * a scroll settles on slot 0 or 2, onPageScrollStateChanged rotates the views between slots,
 * shifts the positions by one, rebinds what went stale and jumps back to slot 1 without animation.
 * The pager and the callbacks must both be set before the pager first instantiates items.
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CyclicPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    /**
     * Hooks through which the owner creates and binds page views; the position arguments are
     * logical positions, not slot indexes.
     */
    public interface PageCallbacks {
        void attachPage(ViewPager pager, View pageView, int pageOffset);

        void movePage(ViewPager pager, int position, float positionOffset, int positionOffsetPixels);

        void settlePage(ViewPager pager, int position);

        View newPage(ViewPager pager);
    }

    private ViewPager pager;
    private PageCallbacks callbacks;
    /**
     * Set once the pager has instantiated a slot; until then updatePage and selectPageAnimated
     * only record positions.
     */
    private boolean attached;

    /**
     * One FrameLayout wrapper per slot, created lazily; wrappers stay with their slot while the
     * content views in views[] rotate between them.
     */
    private FrameLayout[] pages = new FrameLayout[3];

    /**
     * Logical positions shown in slots 0 to 2, starting at -1, 0 and 1; a jump from
     * selectPageAnimated can make previous or next non-adjacent to current.
     */
    private int previous = -1;
    private int current;
    private int next = 1;
    private View views[] = new View[3];

    private int scrollState = 0;
    /**
     * Fallback posted by onPageSelected that forces the idle handling if the pager reports no idle
     * state within 700 ms.
     */
    private final Runnable scrollRunnable = () -> onScrollSettled();
    /**
     * Re-entrancy guard, because setCurrentItem inside the settle handling can fire listener
     * callbacks again.
     */
    private boolean scrolling;


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        attached = true;
        // Binds the slot's logical position before returning its wrapper; with current 5, slot 2
        // is bound to 6.
        loadPage(position, position == 0 ? previous : position == 2 ? next : current);
        View page = getPageLayout(position);
        // A view that has a parent cannot be added again, so the wrapper is first detached from
        // any other parent.
        if (page.getParent() != container) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the wrapper; the wrapper and its content view are kept for reuse.
        container.removeView((View) object);
    }

    /**
     * Puts each slot's content view back into that slot's wrapper after a rotation.
     */
    private void refreshPages() {
        getPageLayout(1);
        getPageLayout(0);
        getPageLayout(2);
    }

    /**
     * Makes both neighbours adjacent again, discarding any jump target stored in previous or next.
     */
    private void setCurrent(int position) {
        current = position;
        previous = current - 1;
        next = current + 1;
    }

    private void onScrollSettled() {
        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Returns the slot's wrapper, creating it from the pager's context, and leaves views[page] as
     * its only child.
     */
    private View getPageLayout(int page) {
        View view = views[page];
        FrameLayout layout = pages[page];
        if (layout == null) {
            layout = new FrameLayout(pager.getContext());
            pages[page] = layout;
        } else if (view != null) {
            // Index i stays put when a child is removed, because the next child shifts into it,
            // and moves on only past the kept view; children [A, V, B] with V kept end as [V].
            for (int i = 0, c = layout.getChildCount(); c > 0; c--) {
                View child = layout.getChildAt(i);
                if (child == view) {
                    i++;
                    continue;
                }
                layout.removeView(child);
            }
        }
        if (view != null) {
            // After a rotation the content view may still sit in another slot's wrapper, so it is
            // detached there first.
            if (view.getParent() != null && view.getParent() != layout) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getParent() == null) {
                layout.addView(view);
            }
        }
        return layout;
    }


    /**
     * Rebinds whichever slot currently shows the given position; other positions and calls made
     * before the pager is attached are ignored.
     */
    public void updatePage(int position) {
        if (pager == null || !attached) {
            return;
        }
        if (position == previous) {
            loadPage(0, previous);
        } else if (position == current) {
            loadPage(1, current);
        } else if (position == next) {
            loadPage(2, next);
        }
    }

    /**
     * Creates the slot's view on first use, then binds it; the callbacks must already be set.
     */
    public void loadPage(int page, int position) {
        View view = views[page];
        if (view == null) {
            view = callbacks.newPage(pager);
            views[page] = view;
        }
        callbacks.attachPage(pager, view, position);
    }

    public void selectPage(int position) {
        selectPageAnimated(position, false);
    }

    /**
     * Binds the target into the neighbour slot on its side and moves the pager there; settling
     * then rotates it into the middle. With current 2 and target 10, slot 2 gets 10; on settle
     * current becomes 10 and slot 0 is rebound to 9.
     */
    public void selectPageAnimated(int position, boolean animated) {
        if (current == position || pager == null || !attached) {
            setCurrent(position);
            return;
        }
        if (position > current) {
            if (next != position) {
                next = position;
                loadPage(2, position);
                getPageLayout(2);
            }
            pager.setCurrentItem(2, animated);
        } else {
            if (previous != position) {
                previous = position;
                loadPage(0, position);
                getPageLayout(0);
            }
            pager.setCurrentItem(0, animated);
        }
        // A non-animated move is settled at once instead of waiting for scroll callbacks or the
        // 700 ms fallback.
        if (!animated) {
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    public void setPageCallbacks(PageCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Unhooks the old pager, clearing its adapter only if it still uses this one, then installs
     * this adapter and starts on the middle slot so either neighbour can be swiped to.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager == viewPager) {
            return;
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
            pager.removeOnAdapterChangeListener(this);

            if (pager.getAdapter() == this) {
                pager.setAdapter(null);
            }
        }
        pager = viewPager;
        if (pager != null) {
            pager.setAdapter(this);
            pager.setCurrentItem(1, false);
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(this);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Maps the slot index reported by the pager to its logical position.
        int pos = position == 0 ? previous : position == 2 ? next : current;

        callbacks.movePage(pager, pos, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // Lets go of the pager once it switches from this adapter to another one.
        if (oldAdapter != newAdapter && pager == this.pager && oldAdapter == this) {
            setViewPager(null);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (pager == null || state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        pager.removeCallbacks(scrollRunnable);

        if (scrolling) {
            return;
        }

        int current = pager.getCurrentItem();
        if (current == 1) {
            return;
        }

        scrolling = true;
        // Settled on slot 0: views rotate right, so the old previous view becomes the middle and
        // the old current view moves to slot 2.
        if (current == 0) {
            View shifted = views[2];
            views[2] = views[1];
            views[1] = views[0];
            views[0] = shifted;

            // After a jump the old current view in slot 2 is not the new next and is rebound; from
            // current 7 with previous 3, the new current is 3 and slot 2 is rebound from 7 to 4.
            if (this.current != previous + 1) {
                setCurrent(previous);

                loadPage(2, next);
            } else {
                setCurrent(previous);
            }

            // Slot 0 received the view that left slot 2, so it is bound to the new previous
            // position in either case.
            loadPage(0, previous);

        } else if (current == 2) {
            View shifted = views[0];
            views[0] = views[1];
            views[1] = views[2];
            views[2] = shifted;

            if (this.current != next - 1) {
                setCurrent(next);

                loadPage(0, previous);
            } else {
                setCurrent(next);
            }

            loadPage(2, next);
        }

        // Returns to the middle slot without animation; the scrolling flag blocks re-entry from
        // the callbacks this triggers.
        pager.setCurrentItem(1, false);
        refreshPages();
        callbacks.settlePage(pager, this.current);
        scrolling = false;
    }

    @Override
    public void onPageSelected(int state) {
        // Marks the pager as settling and re-arms the 700 ms fallback; a real idle state cancels
        // it in onPageScrollStateChanged.
        scrollState = ViewPager.SCROLL_STATE_SETTLING;
        pager.removeCallbacks(scrollRunnable);
        pager.postDelayed(scrollRunnable, 700);
    }
}
