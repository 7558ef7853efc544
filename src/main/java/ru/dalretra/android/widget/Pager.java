/*
 * Frame layout that shows one adapter item at a time. showItem takes the holder view for a
 * position, moves it out of any other parent and makes it the only child. currentItem is -1 until
 * an item has been shown, and setting an adapter shows nothing by itself.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.adapters.ViewHolderAdapter;

public class Pager<T extends BaseViewHolder2> extends FrameLayout {
  protected int currentItem = -1;
  protected ViewHolderAdapter adapter;

  public Pager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdapter(ViewHolderAdapter adapter) {
    this.adapter = adapter;
  }

  public ViewHolderAdapter getAdapter() {
    return adapter;
  }

  public int getCurrentItem() {
    return currentItem;
  }

  public void showItem(int position, boolean animate) {
    // An adapter must be set before the first call.
    View view = adapter.getItemHolder(position).getView();
    try {
      // A view still inside another parent must leave it before addView can take it.
      if (view.getParent() != null && view.getParent() != this)
        ((ViewGroup) view.getParent()).removeView(view);
      removeAllViews();
      addView(view);
      invalidate();
      // The position is recorded only after the view is in place; on an exception the error is
      // reported and currentItem keeps its old value.
      currentItem = position;
    } catch (Exception e) {
      DalreTra.reportError(e);
    }
  }
}
