/*
 * Content of a popup from the popup layout, exposing its list view; the popup object given to
 * setPopup is driven by reflection, so any type with public no-argument show and dismiss methods
 * fits.
 */
package ru.dalretra.android.holders;

import android.widget.ListView;

import java.lang.reflect.Method;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.DalreTra;

public abstract class PopupViewHolder  extends BaseViewHolder2 {
	public ListView listView;
	protected Object popup;

	@Override
	protected int getLayoutId() {
		return R.layout.popup;
	}

	@Override
	protected void bindViews() {
		listView = (ListView) itemView.findViewById(R.id.list_view);
	}

	public void dismiss() {
		try {
			// An unset popup or one without dismiss ends in an exception that is caught and
			// dropped here.
			Method method = popup.getClass().getMethod("dismiss");
			method.invoke(popup);
		} catch (Exception e) {
		}
	}

	public void setPopup(Object popup) {
		this.popup = popup;
	}

	/**
	 * Unlike dismiss, a failure to show is reported through DalreTra.reportError.
	 */
	public void show() {
		try {
			Method method = popup.getClass().getMethod("show");
			method.invoke(popup);
		} catch (Exception e) {
			DalreTra.reportError(e);
		}
	}
}
