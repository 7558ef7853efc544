/*
 * Abstract BaseAdapter that also serves as its list's item-click listener.
 */
package ru.dalretra.android.adapters;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

public abstract class ItemClickAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

}
