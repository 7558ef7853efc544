package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import app.viewholder.BaseViewHolder2;
import ru.dalretra.android.R;
import ru.dalretra.android.fragments.FilterFragment;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.support.SessionCache;
import ru.dalretra.android.tableobjects.Account;

/**
 * The filter screen's accounts: open accounts, the picked ones first, then by title. A tap adds or
 * removes the account id in selectedItems, which is the filter's own set. Until expanded, three
 * accounts and a "show all" row are listed.
 */
public class AccountsAdapter extends FilterFragment.SelectionAdapter {
    private final ArrayList<Account> accounts = new ArrayList<>();

    @Override
    public void reload() {
        accounts.clear();
        for (Account account : SessionCache.getAccounts().values()) {
            if (!account.isArchived() && !account.isOfType("debt"))
                accounts.add(account);
        }
        Collections.sort(accounts, (lhs, rhs) -> {
            boolean lhsSelected = selectedItems.contains(lhs.id);
            if (lhsSelected != selectedItems.contains(rhs.id))
                return lhsSelected ? -1 : 1;
            return lhs.getDisplayTitle().compareToIgnoreCase(rhs.getDisplayTitle());
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return !changed && accounts.size() > 4 ? 4 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!changed && accounts.size() > 4 && position >= 3) {
            FilterFragment.FilterShowAllViewHolder holder = BaseViewHolder2.getViewHolder(FilterFragment.FilterShowAllViewHolder.class, convertView, parent);
            holder.getView().setOnClickListener(v -> markChanged());
            return holder.getView();
        }
        final Account account = accounts.get(position);
        FilterFragment.FilterViewHolder holder = BaseViewHolder2.getViewHolder(FilterFragment.FilterViewHolder.class, convertView, parent);
        holder.setItem(account);
        holder.titleView.setText(account.getDisplayTitle());
        holder.titleView.setTextColor(ZenUtils.getResourceColor(R.color.text_primary));
        holder.checkBox.setSelected(selectedItems.contains(account.id));
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.getView().setOnClickListener(v -> {
            if (!selectedItems.remove(account.id))
                selectedItems.add(account.id);
            notifyDataSetChanged();
        });
        return holder.getView();
    }
}
