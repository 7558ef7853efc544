/*
 * Header row built from the list_header layout; bindViews keeps its label text and separator view
 * in public fields for whoever fills in the header.
 */
package ru.dalretra.android.holders;

import android.view.View;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

public class ListHeaderViewHolder extends BaseViewHolder2 {
	public TextView labelView;
	public View separatorView;

	@Override
	protected void bindViews() {
		labelView = (TextView) itemView.findViewById(R.id.text_label);
		separatorView = itemView.findViewById(R.id.separator);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_header;
	}
}
