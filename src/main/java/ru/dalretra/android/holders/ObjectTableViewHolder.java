/*
 * Base holder for rows tied to an ObjectTable: setTable stores the new table, and only when
 * ZenUtils.valuesEqual finds it differs from the old one does it call resetViews and then the
 * subclass's onTableChanged.
 */
package ru.dalretra.android.holders;

import app.viewholder.BaseViewHolder2;

import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.ObjectTable;

/**
 * Элемент списка.
 */
public abstract class ObjectTableViewHolder<T extends ObjectTable> extends BaseViewHolder2 {
	public ObjectTable table = null;

	public void setTable(ObjectTable table) {
		ObjectTable oldTable = this.table;
		this.table = table;
		if (!ZenUtils.valuesEqual(oldTable, table)) {
			resetViews();
			onTableChanged();
		}
	}

	public abstract void onTableChanged();
}
