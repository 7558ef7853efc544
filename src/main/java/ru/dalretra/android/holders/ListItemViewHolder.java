/*
 * Generic row built from the list_item layout, exposing its label, separator, icon and sum views
 * as public fields.
 */
package ru.dalretra.android.holders;

import android.view.View;
import android.widget.ImageView;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.widget.TextView;

/*
 * Элемент списка.
 */
public class ListItemViewHolder extends BaseViewHolder2 {
	public TextView labelView;
	public ImageView iconView;
	public TextView sumView;
	public View separatorView;

	@Override
	protected void bindViews() {
		labelView = (TextView) itemView.findViewById(R.id.text_label);
		separatorView = itemView.findViewById(R.id.separator);

		// Icon and sum are null-checked, and when present they start hidden, so a caller must make
		// them visible to show an icon or a sum.
		iconView = (ImageView) itemView.findViewById(R.id.icon_image);
		if (iconView != null)
			iconView.setVisibility(View.GONE);

		sumView = (TextView) itemView.findViewById(R.id.sum_label);
		if (sumView != null)
			sumView.setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item;
	}
}
