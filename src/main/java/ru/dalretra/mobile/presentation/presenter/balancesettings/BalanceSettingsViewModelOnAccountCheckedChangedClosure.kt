package ru.dalretra.mobile.presentation.presenter.balancesettings

import kotlinx.coroutines.CoroutineScope
import unnamed.Account

// Adds the account to the balance when it gets checked, removes it otherwise.
internal class BalanceSettingsViewModelOnAccountCheckedChangedClosure(
    private val checked: Boolean,
    private val viewModel: BalanceSettingsViewModel,
    private val account: Account,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope parameter is never used; the account is only changed through the interactor, and
     * the choice rests only on the checked flag captured at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (checked) {
            viewModel.interactor.includeAccount(account)
        } else {
            viewModel.interactor.excludeAccount(account)
        }
    }
}
