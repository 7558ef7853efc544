/*
 * Looks up the selected account by id and writes it into the state's account as its transfer
 * account.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope

internal class EditAccountViewModelOnTransferAccountSelectedClosure(
    private val accountId: String?,
    private val viewModel: EditAccountViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A null id skips the lookup, so the transfer account is cleared to null.
        val transferAccount = accountId?.let { viewModel.interactor.findAccount(accountId) }
        viewModel.updateState { state ->
            state.map {
                it.copy(
                    account = it.account.copy(
                        transferAccount = transferAccount
                    )
                )
            }
        }
    }
}
