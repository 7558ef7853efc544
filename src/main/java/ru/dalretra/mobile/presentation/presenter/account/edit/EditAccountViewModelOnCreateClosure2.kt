/*
 * Saves the draft through the interactor and passes the returned account to onAccountLoaded, the
 * same entry point the create closure uses.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.AccountDraft

internal class EditAccountViewModelOnCreateClosure2(
    private val viewModel: EditAccountViewModel,
    private val account: AccountDraft,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val loadedAccount = viewModel.interactor.saveDraft(account)
        viewModel.onAccountLoaded(loadedAccount)
    }
}
