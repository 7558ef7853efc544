package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.viewholder.BaseViewHolder2;

/**
 * The forms of the edit-transaction pager, one page each, in the order they were added.
 */
public class FormPagerAdapter extends ViewHolderAdapter {
    private final ArrayList<BaseViewHolder2> forms = new ArrayList<>();

    public void addForm(BaseViewHolder2 form) {
        forms.add(form);
        notifyDataSetChanged();
    }

    public BaseViewHolder2 getForm(int position) {
        return forms.get(position);
    }

    @Override
    public BaseViewHolder2 getItemHolder(int position) {
        return getForm(position);
    }

    @Override
    public int getCount() {
        return forms.size();
    }

    @Override
    public Object getItem(int position) {
        return getForm(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getForm(position).getView();
    }
}
