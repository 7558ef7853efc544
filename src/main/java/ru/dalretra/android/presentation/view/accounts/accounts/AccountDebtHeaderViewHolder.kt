/*
 * Shows the subheader row that splits debt entries in the account list. The adapter builds it with
 * create for AccountDebtHeaderItem rows, and bind sets the one title text from the item's Type.
 */
package ru.dalretra.android.presentation.view.accounts.accounts

import android.view.View
import android.view.ViewGroup
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.accounts.accounts.AccountListAdapter.AccountListener
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem

internal class AccountDebtHeaderViewHolder(itemView: View) : AccountListItemViewHolder(itemView) {
    /**
     * The adapter sends only AccountDebtHeaderItem rows to this holder, so the cast holds; any
     * other item would throw ClassCastException.
     */
    override fun bind(item: AccountListItem, listener: AccountListener) {
        item as AccountDebtHeaderItem
        itemView.findViewById<TextView>(R.id.tvTitle).setText(getTypeTitle(item.type))
    }

    /**
     * The when has no else branch, so each Type constant needs its own string here.
     */
    private fun getTypeTitle(type: AccountDebtHeaderItem.Type): CharSequence = when (type) {
        AccountDebtHeaderItem.Type.DEBT -> itemView.resources.getString(R.string.accountList_debtSubheader_debt)
        AccountDebtHeaderItem.Type.LOAN -> itemView.resources.getString(R.string.accountList_debtSubheader_loan)
    }

    companion object {
        fun create(parent: ViewGroup): AccountDebtHeaderViewHolder {
            val view = ZenUtils.inflateLayout(R.layout.list_item_accounts_debt_subheader, parent)
            return AccountDebtHeaderViewHolder(view)
        }
    }
}
