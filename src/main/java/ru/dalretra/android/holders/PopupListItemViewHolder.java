/*
 * Popup list row from the popup_list_item layout with a label and separator; setSelected colors
 * the label with the link color when selected and with the primary text color otherwise.
 */
package ru.dalretra.android.holders;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.widget.TextView;

public class PopupListItemViewHolder extends BaseViewHolder2 {
	public TextView labelView;

	@Override
	protected void bindViews() {
		labelView = (TextView) itemView.findViewById(R.id.text_label);
		separatorView = itemView.findViewById(R.id.separator);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popup_list_item;
	}

	@Override
	public void setSelected(boolean isSelected) {
		if (isSelected)
			labelView.setTextColor(ZenUtils.getResourceColor(R.color.button_link));
		else
			labelView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
	}
}
