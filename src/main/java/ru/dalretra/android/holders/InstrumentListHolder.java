/*
 * Binds one instrument row: bindViews looks up the label and symbol text views, setObject stores
 * the instrument and fills them with its localized title and symbol, and setSelected recolors
 * both.
 */
package ru.dalretra.android.holders;

import ru.dalretra.android.R;
import ru.dalretra.android.tableobjects.Instrument;
import ru.dalretra.android.widget.TextView;

/**
 * Элемент списка.
 */
public class InstrumentListHolder extends ObjectViewHolder<Instrument> {
	public TextView labelView;
	public TextView symbolView;

	@Override
	protected void bindViews() {
		labelView = (TextView) itemView.findViewById(R.id.text_label);
		symbolView = (TextView) itemView.findViewById(R.id.symbol);
	}

	/** Shows the currency's name and symbol. */
	public void setObject(Instrument instrument) {
		setItem(instrument);
		labelView.setText(instrument.getLocalizedTitle());
		symbolView.setText(instrument.getSymbol());
	}

	@Override
	public int getLayoutId() {
		return R.layout.instrument_list_item;
	}

	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);

		// Both branches set the color of both texts: red when selected, the primary text color
		// otherwise, so a reused row never keeps an earlier highlight.
		if (isSelected) {
			labelView.setTextColor(context.getResources().getColor(R.color.red));
			symbolView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			labelView.setTextColor(context.getResources().getColor(R.color.text_primary));
			symbolView.setTextColor(context.getResources().getColor(R.color.text_primary));
		}
	}
}
