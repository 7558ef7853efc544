/*
 * Routes a click on an account-list entry by its concrete type. Header actions show or hide a
 * group. Entries open an account or debt screen. Add and placeholder items start account creation
 * for their group. Filter switches run in a new coroutine. Debt-header clicks are ignored.
 */
package ru.dalretra.mobile.presentation.presenter.accounts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.model.entity.Account
import unnamed.AccountDebtHeaderItem
import unnamed.AccountEntryItem
import unnamed.AccountHeaderListItem
import unnamed.AccountListEntry
import unnamed.AddAccountItem
import unnamed.AmountInfo
import unnamed.OpenAccount
import unnamed.OpenDebt
import unnamed.PlaceholderListItem
import unnamed.SwitchFilterItem

internal class AccountListViewModelOnAccountItemClickedClosure(
    private val item: AccountListEntry,
    private val viewModel: AccountListViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (item) {
            // The first header action needs no handling
            is AccountHeaderListItem -> when (item.action.ordinal) {
                0 -> {
                }
                1 -> viewModel.interactor.showGroup(item.groupType)
                2 -> viewModel.interactor.hideGroup(item.groupType)
            }
            is AccountEntryItem -> when {
                // Any non-debt entry opens its account. A debt entry opens the debt screen only
                // when both the debt label and the debt account are non-null; otherwise the click
                // does nothing.
                item.type != AccountItem.Type.DEBT -> viewModel.router().navigate(OpenAccount(item.accountId))
                (item.debtLabel != null && item.debtAccount != null) -> viewModel.router().navigate(
                    OpenDebt(
                        debtAccount = item.debtAccount,
                        referenceAmount = (item.balance.value as AmountInfo).amount,
                        label = item.debtLabel
                    )
                )
            }
            // Group ordinals select the kind of account to add; the third group adds a debt
            is AddAccountItem, is PlaceholderListItem -> when (item.groupType().ordinal) {
                // Ordinals outside zero to four match no branch, so such a click is ignored.
                0 -> viewModel.router().addAccount(Account.Type.CASH)
                1 -> viewModel.router().addAccount(Account.Type.DEPOSIT)
                2 -> viewModel.router().addDebtAccount()
                3 -> viewModel.router().addAccount(Account.Type.LOAN)
                4 -> viewModel.router().addAccount(Account.Type.CARD)
            }
            is SwitchFilterItem -> viewModel.scope.launch {
                viewModel.interactor.switchFilter(item.groupType, item.filter)
            }
            is AccountDebtHeaderItem -> {
            }
        }
    }
}
