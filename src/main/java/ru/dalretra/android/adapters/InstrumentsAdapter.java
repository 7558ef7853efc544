/*
 * Lists instruments in the order returned by the session cache and highlights one selected row.
 * Positions are found by binary search on titles, ignoring case, so the list must already be
 * sorted that way.
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.dalretra.android.holders.InstrumentListHolder;
import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.tableobjects.Instrument;

public class InstrumentsAdapter extends BaseAdapter {

	protected ArrayList<Instrument> mObjects;
	/**
	 * -1 means no row is highlighted.
	 */
	protected int mSelectedPosition = -1;

	public InstrumentsAdapter() {
		super();
		mObjects = SessionCache.getSortedInstruments();
	}

	public int getItemPosition(long id) {
		return getItemPosition(SessionCache.getInstrument(id));
	}

	public int getItemPosition(Instrument instrument) {
		// A null instrument maps to position 0. A title that is not found gives the negative
		// result of binarySearch, which is minus the insertion point minus one.
		return instrument == null ? 0 : Collections.binarySearch(mObjects, instrument, new Comparator<Instrument>() {
			@Override
			public int compare(Instrument obj1, Instrument obj2) {
				return obj1.title.compareToIgnoreCase(obj2.title);
			}
		});
	}

	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getCount() {
		return mObjects != null ? mObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mObjects.get(position).lid;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Reuses the holder attached to a recycled view and rebinds it to the row's instrument.
		final InstrumentListHolder holder = BaseViewHolder2.getViewHolder(InstrumentListHolder.class, view, viewGroup);
		holder.setObject((Instrument) getItem(position));
		holder.setSelected(position == mSelectedPosition);
		return holder.view;
	}
}
