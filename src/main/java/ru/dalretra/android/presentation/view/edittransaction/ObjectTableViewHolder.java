/*
 * Base view holder that carries one ObjectTable, which stays null until something assigns it.
 */
package ru.dalretra.android.presentation.view.edittransaction;

import ru.dalretra.android.infrastructure.db.tableobjects.ObjectTable;

import unnamed.BaseViewHolder;

abstract public class ObjectTableViewHolder<T extends ObjectTable> extends BaseViewHolder {
    public ObjectTable table = null;
}
