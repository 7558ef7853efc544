/*
 * Base holder that keeps the row's bound item in a public untyped field.
 */
package ru.dalretra.android.holders;

import app.viewholder.BaseViewHolder2;

/**
 * Элемент списка.
 */
public abstract class ObjectViewHolder<X> extends BaseViewHolder2 {
	public Object item;

	public void setItem(Object item) {
		this.item = item;
	}
}
