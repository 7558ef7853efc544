/*
 * FrameLayout that stores a page adapter and a current item index; setAdapter only keeps the
 * reference.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.BaseViewHolder;
import unnamed.PageAdapter;

public class Pager<T extends BaseViewHolder> extends FrameLayout {
    public PageAdapter adapter;
    /**
     * Starts at -1, which no valid page index equals; setAdapter does not change it.
     */
    public int currentItem = -1;

    public Pager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
    }
}
