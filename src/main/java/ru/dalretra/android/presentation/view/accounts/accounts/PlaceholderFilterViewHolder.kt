/*
 * Shows the filter row used when a group has no visible items under the current filter. The row is
 * a text with a link naming the filter after the current one in the item's list. A tap on the link
 * reports the group and current filter to the listener through onFilterChanged.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.AccountsFilter
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.SwitchFilterItem

internal class PlaceholderFilterViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    override fun bind(item: AccountListItem, listener: AccountListener) {
        item as SwitchFilterItem
        itemView.findViewById<TextView>(R.id.tvTitle)
            .setTextWithLink(getNextFilterTitle(item.currentFilter, item.availableFilters)) { v ->
                onFilterClick(listener, item, v)
            }
    }

    private fun onFilterClick(listener: AccountListener, data: SwitchFilterItem, view: View) =
        listener.onFilterChanged(data.groupType, data.currentFilter)

    /**
     * Picks the filter after the current one and wraps round: with 3 filters and the current one
     * at index 2, nextIndex is (2 + 1) % 3 = 0. A filter missing from the list gives indexOf -1
     * and so index 0. The list must not be empty, since % by zero throws ArithmeticException.
     * Filters other than ARCHIVED and OFF_BALANCE give empty text.
     */
    private fun getNextFilterTitle(filter: AccountsFilter, list: List<AccountsFilter>): String {
        val currentIndex = list.indexOf(filter)
        val nextIndex = (currentIndex + 1) % list.size
        val nextFilter = list[nextIndex]

        return when (nextFilter) {
            AccountsFilter.ARCHIVED -> itemView.resources.getString(R.string.accountList_placeholderFilter_archived)
            AccountsFilter.OFF_BALANCE -> itemView.resources.getString(R.string.accountList_placeholderFilter_offBalance)
            else -> ""
        }
    }

    companion object {
        fun create(parent: ViewGroup): PlaceholderFilterViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_placeholder_filter, parent)
            return PlaceholderFilterViewHolder(view)
        }
    }
}
