/*
 * Narrows the adapter's item type to a view holder subclass.
 */
package ru.dalretra.android.adapters;

import android.widget.BaseAdapter;

import ru.dalretra.android.holders.ViewHolder;

public abstract class HolderAdapter<T extends ViewHolder> extends BaseAdapter {

	@Override
	public abstract T getItem(int position);
}
