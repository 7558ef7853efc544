/*
 * Base for fragments whose view is a full-screen popup: onCreateView builds a PopupViewGroup that
 * covers the whole parent with a clickable shadow layer and centers a content view, with an
 * optional header view stacked directly above it. The group measures the header and the content
 * against the parent's size minus fixed margins. It then places them as one centered block over
 * the shadow. Subclasses must assign contentView, and may assign headerView, before the first
 * measure pass, because measuring and layout read contentView without a null check.
 */
package ru.dalretra.android.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalretra.android.R;
import ru.dalretra.android.support.MeasureUtils;
import ru.dalretra.android.support.ZenUtils;

public abstract class PopupFragment extends ZenFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init runs right after construction, so the shadow becomes child 0 and any child added
        // later draws on top of it.
        PopupViewGroup vg = new PopupViewGroup(getLastActivity());
        vg.init();
        vg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return vg;
    }

    protected class PopupViewGroup extends ViewGroup {

        public View contentView;
        public View headerView;

        protected View mShadowView;

        /**
         * These are the horizontal and vertical gaps kept around the content, each obtained from
         * ZenUtils.applyDimension; each is applied twice, once per side.
         */
        private final int LIST_MARGIN_X = ZenUtils.applyDimension(18);
        private final int LIST_MARGIN_Y = ZenUtils.applyDimension(10);

        public PopupViewGroup(Context context) {
            super(context);
        }

        public PopupViewGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PopupViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        protected void init() {
            mShadowView = new View(getContext());
            mShadowView.setBackgroundColor(ZenUtils.getColor(R.color.shadow));
            mShadowView.setEnabled(true);
            // A clickable shadow consumes taps that miss the content, so they do not reach the
            // views under the popup.
            mShadowView.setClickable(true);
            mShadowView.setFocusable(false);
            addView(mShadowView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The shadow gets the parent's specs unchanged, so with MATCH_PARENT it covers the
            // whole group.
            measureChild(mShadowView, widthMeasureSpec, heightMeasureSpec);
            int headerHeight = 0;
            if (headerView != null) {
                measureChild(headerView, MeasureUtils.measureSpecWithMargin(widthMeasureSpec, LIST_MARGIN_X * 2), heightMeasureSpec);
                // The header's height is added to the vertical margin given to the content, so the
                // header and content together fit inside the vertical gaps.
                headerHeight = headerView.getMeasuredHeight();
            }
            measureChild(contentView,
                    MeasureUtils.measureSpecWithMargin(widthMeasureSpec, LIST_MARGIN_X * 2),
                    MeasureUtils.measureSpecWithMargin(heightMeasureSpec, LIST_MARGIN_Y * 2 + headerHeight));
            // The group asks for the content size plus both margins, at least the suggested
            // minimum, and MeasureUtils.getMeasurement reconciles that request with the parent's
            // spec.
            int width = MeasureUtils.getMeasurement(widthMeasureSpec,
                    Math.max(LIST_MARGIN_X * 2 + contentView.getMeasuredWidth(), getSuggestedMinimumWidth()));
            int height = MeasureUtils.getMeasurement(heightMeasureSpec,
                    Math.max(LIST_MARGIN_Y * 2 + contentView.getMeasuredHeight() + headerHeight, getSuggestedMinimumHeight()));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = getPaddingLeft();
            int y = getPaddingTop();
            int width = (r - l) - getPaddingLeft() - getPaddingRight();
            int height = (b - t) - getPaddingTop() - getPaddingBottom();
            mShadowView.layout(x, y, x + width, y + height);
            // Header and content form one block as wide as the content; the header is laid out at
            // the content's measured width, not its own.
            int headerH = headerView != null ? headerView.getMeasuredHeight() : 0;
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();
            // Centering example: an inner width of 1000 and a content width of 600 give x = left
            // padding + 200. An inner height of 1600, content 800 and header 100 give y = top
            // padding + 350, so the header spans y to y+100 and the content y+100 to y+900.
            x += ((r - l) - getPaddingLeft() - getPaddingRight() - width) / 2;
            y += ((b - t) - getPaddingTop() - getPaddingBottom() - height - headerH) / 2;
            if (headerView != null) headerView.layout(x, y, x + width, y + headerH);
            contentView.layout(x, y + headerH, x + width, y + headerH + height);
        }

        @Override
        public boolean shouldDelayChildPressedState() {
            // The group does not scroll, so children show their pressed state at once instead of
            // after the tap delay.
            return false;
        }
    }

}
