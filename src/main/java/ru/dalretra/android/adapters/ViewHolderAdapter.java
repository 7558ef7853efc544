/*
 * Abstract BaseAdapter whose subclasses also return the view holder for a given position.
 */
package ru.dalretra.android.adapters;

import android.widget.BaseAdapter;

import app.viewholder.BaseViewHolder2;

public abstract class ViewHolderAdapter extends BaseAdapter {
    public abstract BaseViewHolder2 getItemHolder(int position);
}
