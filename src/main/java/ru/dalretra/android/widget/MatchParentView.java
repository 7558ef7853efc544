/*
 * View whose layout stretches any MATCH_PARENT dimension to the parent's full measured size. It
 * does this through a static helper that other views can also call from their own layout.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MatchParentView extends View {
  public MatchParentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Stretches a MATCH_PARENT dimension to the parent's full measured size when the given bounds are smaller
  public static void layoutMatchParent(View v, int left, int top, int right, int bottom) {
    ViewGroup p = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
    // Without a ViewGroup parent there is no size to match.
    if (p == null) return;

    int l = left;
    int t = top;
    int r = right;
    int b = bottom;

    if (v.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
      int parentWidth = p.getMeasuredWidth();
      // A parent 400 px wide and bounds 20..300 (280 px) give left 0 and right 400.
      if (right - left < parentWidth) {
        l = 0;
        r = parentWidth;
      }
    }

    if (v.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
      int parentHeight = p.getMeasuredHeight();
      if (bottom - top < parentHeight) {
        t = 0;
        b = parentHeight;
      }
    }

    // Layout is redone only when a bound changed; the repeated onLayout then sees the full size,
    // which is no longer smaller, so it stops there.
    if (l != left || t != top || r != right || b != bottom) v.layout(l, t, r, b);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    layoutMatchParent(this, l, t, r, b);
  }
}
