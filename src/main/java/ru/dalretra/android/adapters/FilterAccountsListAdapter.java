/*
 * Lists accounts on a filter screen, selected ones first and then by title, and a tap toggles the
 * account's id in the inherited selected set. When collapsed with more than four accounts it shows
 * three accounts followed by a "show all" row whose tap calls expand().
 */
package ru.dalretra.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.dalretra.android.R;
import ru.dalretra.android.fragments.FilterFragment;
import ru.dalretra.android.holders.ViewHolder;
import ru.dalretra.android.support.ZenUtils;
import ru.dalretra.android.tableobjects.Account;

public class FilterAccountsListAdapter extends FilterFragment.FilterAdapter implements View.OnClickListener {
    private ArrayList<Account> mAccounts;

    /**
     * A load failure gives an empty list. Four or fewer accounts turn expanded on, since nothing
     * would be hidden; once expanded, this method never turns it back off.
     */
    @Override
    public void reloadData() {
        try {
            mAccounts = Account.loadAll();
        } catch (Exception ex) {
            mAccounts = new ArrayList<>();
        }
        if (!expanded) {
            expanded = mAccounts.size() <= 4;
        }
        // Selected accounts sort before unselected ones; ties go by String.compareTo on titles,
        // which is case-sensitive.
        Collections.sort(mAccounts, new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                boolean lSelected = selected.contains(lhs.id);
                boolean rSelected = selected.contains(rhs.id);
                if (lSelected != rSelected) {
                    return lSelected ? -1 : 1;
                } else {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Collapsed with more than four accounts gives four rows: positions 0 to 2 are accounts
        // and position 3 is the show-all row built in getView.
        return mAccounts == null ? 0 : (expanded || mAccounts.size() <= 4 ? mAccounts.size() : 4);
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterFragment.FilterViewHolder holder = ViewHolder.getViewHolder(
                FilterFragment.FilterViewHolder.class, convertView, parent);
        // The show-all row carries a null object, which onClick uses to tell it apart from an
        // account row.
        if (!expanded && position >= 3) {
            holder.setObject(null);
            holder.titleLabel.setText(R.string.filter_show_all);
            holder.titleLabel.setTextColor(ZenUtils.getColor(R.color.gray));
            holder.checkBox.setVisibility(View.GONE);
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            Account account = (Account) getItem(position);
            holder.setObject(account);
            holder.titleLabel.setText(account.getTitle());
            holder.titleLabel.setTextColor(ZenUtils.getColor(R.color.black));
            holder.checkBox.setSelected(selected.contains(account.id));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.GONE);
        }
        holder.getView().setOnClickListener(this);
        return holder.getView();
    }

    @Override
    public void onClick(View v) {
        // Only the checkbox changes in place; the list is not resorted until reloadData runs.
        FilterFragment.FilterViewHolder holder = (FilterFragment.FilterViewHolder) v.getTag(R.string.view_holder);
        if (holder.object == null) {
            expand();
        } else {
            Account account = (Account) holder.object;
            boolean isSelected = selected.contains(account.id);
            if (isSelected) {
                selected.remove(account.id);
            } else {
                selected.add(account.id);
            }
            holder.checkBox.setSelected(!isSelected);
        }
    }
}
