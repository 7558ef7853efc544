/*
 * Keeps pages as an ordered list of view holders, with insertion and removal by index or by
 * holder. Each page's title is read from the tag on its holder's root view, which must be a String
 * or null because of the cast.
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalretra.android.holders.ViewHolder;

public class HolderPagerAdapter<T extends ViewHolder> extends HolderAdapter<T> {

	/**
	 * List order is page order, so the index passed to add and remove is the page position.
	 */
	List<T> pages = new ArrayList<>();

	@Override
	public int getCount() {
		return pages.size();
	}

	public String getPageTitle(int position) {
		return (String) pages.get(position).getView().getTag();
	}

	public void add(T holder) {
		pages.add(holder);
	}

	public boolean remove(T holder) {
		return pages.remove(holder);
	}

	public void add(T holder, int position) {
		pages.add(position, holder);
	}

	public T remove(int position) {
		return pages.remove(position);
	}

	@Override
	public T getItem(int position) {
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
