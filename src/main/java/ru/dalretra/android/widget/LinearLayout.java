/*
 * Linear layout whose children come from a BaseAdapter, with an observer on the adapter that
 * rebuilds the children whenever its data changes. A rebuild offers the adapter either the old
 * view at the same index or a previously dropped view as the convert view. Children that are not
 * reused go to a recycle list for later rebuilds.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class LinearLayout extends android.widget.LinearLayout {
  protected BaseAdapter adapter;
  /**
   * setAdapter registers this observer only on the current adapter, so changes in an adapter that
   * has been replaced no longer cause a rebuild.
   */
  protected DataSetObserver adapterObserver = new DataSetObserver() {
    @Override
    public void onChanged() {
      rebuildChildren();
    }
  };
  /**
   * Views dropped by earlier rebuilds; they are taken from the end of the list as convert views.
   */
  protected ArrayList recycledViews = new ArrayList();

  public LinearLayout(Context context) {
    super(context);
    init(context, null, 0);
  }

  public LinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
  }

  public void rebuildChildren() {
    int count = adapter != null ? adapter.getCount() : 0;
    // With no adapter or no items, all children are removed.
    if (count == 0) {
      removeAllViews();
      return;
    }

    SparseArray existingViews = new SparseArray();
    // Children are detached rather than removed, and keyed by their old index so the view at index
    // i can be offered back for position i.
    for (int n = getChildCount() - 1; n >= 0; n--) {
      View child = getChildAt(n);
      detachViewFromParent(n);
      existingViews.put(n, child);
    }

    for (int i = 0; i < count; i++) {
      View existing = (View) existingViews.get(i);
      View convertView = null;
      // The old view at the same index takes priority over a recycled one.
      if (existing != null) {
        convertView = existing;
      } else if (recycledViews.size() > 0) {
        convertView = (View) recycledViews.get(recycledViews.size() - 1);
      }

      View v = adapter.getView(i, convertView, this);

      // The adapter reused the old view, so it is reattached in place and taken out of the
      // leftovers.
      if (v == existing) {
        attachViewToParent(v, i, v.getLayoutParams());
        existingViews.remove(i);
      } else {
        // A recycled view that was used leaves the recycle list; an old view the adapter passed
        // over stays in existingViews and is recycled below.
        if (v == convertView) recycledViews.remove(recycledViews.size() - 1);
        if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        addView(v, i);
      }
    }

    // Children the adapter did not reuse are kept for later recycling
    for (int n = 0; n < existingViews.size(); n++) {
      View view = (View) existingViews.valueAt(n);
      // With five old children and three items, the views at indices 3 and 4 end up here.
      removeDetachedView(view, false);
      recycledViews.add(view);
    }

    requestLayout();
    invalidate();
  }

  public BaseAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(BaseAdapter a) {
    if (adapter != a) {
      if (adapter != null) adapter.unregisterDataSetObserver(adapterObserver);
      adapter = a;
      // The observer is registered on the new adapter only when one is given.
      if (adapter != null) adapter.registerDataSetObserver(adapterObserver);
    }
    // The rebuild runs even when the same adapter is set again.
    rebuildChildren();
  }

  public void setOnItemClickListener(ItemClickListener itemClickListener) {
    if (itemClickListener != null) rebuildChildren();
  }

  public interface ItemClickListener {
  }
}
