/*
 * Gives each account list item a string key picked by its concrete type, and header items get one
 * of two keys depending on their expanding state.
 */
package ru.dalretra.mobile.presentation.view.accounts.component.account

import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem.ExpandingState
import unnamed.AccountDebtHeaderItem
import unnamed.AccountHeaderListItem
import unnamed.AccountItem
import unnamed.AccountListItem
import unnamed.AddAccountItem
import unnamed.PlaceholderListItem
import unnamed.SwitchFilterItem

// Maps an account list item to its content type key for the lazy list
internal object AccountSectionAccountsSectionClosure2 : (AccountListItem) -> String {
    override fun invoke(item: AccountListItem): String {
        // An item whose type matches no branch throws NoWhenBranchMatchedException, so any new
        // AccountListItem subtype needs its own branch here.
        return when (item) {
            is AccountItem -> "AccountItem"
            is AccountHeaderListItem -> {
                // Only COLLAPSED gives "AccountHeaderItem"; any other expanding state yields
                // "CollapsibleAccountHeaderItem", so one header type maps to two keys.
                when (item.expandingState) {
                    ExpandingState.COLLAPSED -> "AccountHeaderItem"
                    else -> "CollapsibleAccountHeaderItem"
                }
            }

            is SwitchFilterItem -> "SwitchFilterItem"
            is AddAccountItem -> "AddAccountItem"
            is PlaceholderListItem -> "PlaceholderItem"
            is AccountDebtHeaderItem -> "AccountDebtHeaderItem"
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
