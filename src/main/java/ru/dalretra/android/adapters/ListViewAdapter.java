/*
 * Combines a list adapter with item click handling in one type.
 */
package ru.dalretra.android.adapters;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

abstract public class ListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
}
