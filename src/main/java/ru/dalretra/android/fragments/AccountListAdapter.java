/*
 * Adapts a list of accounts to a list view, showing each account's title in a reusable popup-list
 * row.
 */
package ru.dalretra.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.viewholder.BaseViewHolder2;

import java.util.ArrayList;

import ru.dalretra.android.holders.PopupListItemViewHolder;
import ru.dalretra.android.tableobjects.Account;

class AccountListAdapter extends BaseAdapter {

    final LinkOrCreateAccountFragment outer;
    final ArrayList<Account> accounts;

    AccountListAdapter(LinkOrCreateAccountFragment linkOrCreateAccountFragment, ArrayList<Account> accounts) {
        this.outer = linkOrCreateAccountFragment;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and an id of 0 for every position, so the picker's click handler reads the
        // chosen account from its own list by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder tied to convertView when a recycled row is passed in and otherwise
        // inflates a new one, so scrolling does not rebuild every row.
        PopupListItemViewHolder holder =
                (PopupListItemViewHolder) BaseViewHolder2.getOrCreateHolder(
                        PopupListItemViewHolder.class,
                        convertView,
                        parent);
        holder.labelView.setText(accounts.get(position).title);
        return holder.rootView;
    }
}
