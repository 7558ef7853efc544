/*
 * Layout that keeps view holders alongside their views: each added holder goes into a list and its
 * view becomes a child, and a shared callback is handed to the holders. Setting the callback later
 * pushes it to every holder already added. Clearing the views also clears the holder list, so the
 * two stay in step.
 */
package ru.dalretra.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.viewholder.BaseViewHolder2;

import java.util.ArrayList;

public class InlineHolderLayout<X extends BaseViewHolder2> extends InlineLayout {

  protected BaseViewHolder2.ViewHolderCallback eventListener;
  protected ArrayList children = new ArrayList();

  public InlineHolderLayout(Context context, AttributeSet attrs) {
    // No callback is set here, so holders added before setChildEventListener keep whatever
    // callback they already had.
    this(context, null, attrs);
  }

  public InlineHolderLayout(Context context, BaseViewHolder2.ViewHolderCallback listener, AttributeSet attrs) {
    this(context, listener, attrs, 0);
  }

  public InlineHolderLayout(Context context, BaseViewHolder2.ViewHolderCallback listener, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.eventListener = listener;
  }

  public void addChild(BaseViewHolder2 holder) {
    children.add(holder);
    // Only a non-null listener is applied, so a holder's own callback survives when the layout has
    // none.
    if (eventListener != null) holder.setCallback(eventListener);
    addView(holder.getView());
  }

  public void addChildAt(BaseViewHolder2 holder, int index) {
    children.add(holder);
    if (eventListener != null) holder.setCallback(eventListener);
    addView(holder.getView(), index);
  }

  @Override
  public void removeAllViews() {
    super.removeAllViews();
    // The holder list is cleared together with the views so setChildEventListener no longer
    // reaches holders whose views were removed.
    children.clear();
  }

  public void setChildEventListener(BaseViewHolder2.ViewHolderCallback listener) {
    for (int i = 0; i < children.size(); i++) ((BaseViewHolder2) children.get(i)).setCallback(listener);
    eventListener = listener;
  }
}
