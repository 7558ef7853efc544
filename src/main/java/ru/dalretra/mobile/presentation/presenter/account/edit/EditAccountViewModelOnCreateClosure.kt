/*
 * Prepares the account for the edit screen. It loads an existing account by id, or creates one
 * whose type comes from the requested account type, and then hands the result to onAccountLoaded.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.account.edit.AccountVO
import ru.dalretra.mobile.domain.model.entity.Account

internal class EditAccountViewModelOnCreateClosure(
    private val accountId: String?,
    private val viewModel: EditAccountViewModel,
    private val accountType: Account.Type?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A new account is created when there is no id or no account was found for it
        val account = accountId
            ?.let { viewModel.interactor.loadAccount(it) }
            ?: run {
                // Card and checking accounts both become CREDIT_CARD. A null or unlisted type
                // falls back to CASH, so opening the screen with no id and no type creates a cash
                // account.
                val type = when (accountType) {
                    Account.Type.CCARD,
                    Account.Type.CHECKING -> AccountVO.Type.CREDIT_CARD
                    Account.Type.DEPOSIT -> AccountVO.Type.DEPOSIT
                    Account.Type.LOAN -> AccountVO.Type.LOAN
                    else -> AccountVO.Type.CASH
                }
                viewModel.interactor.createAccount(type)
            }
        viewModel.onAccountLoaded(account)
    }
}
