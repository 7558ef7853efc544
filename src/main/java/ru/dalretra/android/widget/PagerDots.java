/*
 * Row of dot views, one per page, with the dot for the current page selected. The dots are rebuilt
 * only when the page count changes.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.R;

public class PagerDots extends LinearLayout {
  private int selectedDot = -1;
  private final List dots = new ArrayList();

  public PagerDots(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void updateDots(int currentItem, int count) {
    if (count != dots.size()) {
      // A rebuild forgets the selection, so the current dot is selected again below.
      selectedDot = -1;
      removeAllViewsInLayout();
      dots.clear();

      // A single page shows no dots.
      if (count == 1) return;

      LayoutInflater inflater = LayoutInflater.from(getContext());
      for (int i = 0; i < count; i++) {
        TextView view = (TextView) inflater.inflate(R.layout.pager_dot, this, false);
        addView(view);
        dots.add(view);
      }
    }

    if (selectedDot != currentItem) {
      // Only the previous dot and the new dot change state.
      if (selectedDot >= 0) ((TextView) dots.get(selectedDot)).setSelected(false);
      selectedDot = currentItem;
      ((TextView) dots.get(selectedDot)).setSelected(true);
    }
  }
}
