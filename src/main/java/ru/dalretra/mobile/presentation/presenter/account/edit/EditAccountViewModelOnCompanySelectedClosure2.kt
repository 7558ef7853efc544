/*
 * Loads the company with the chosen id through the interactor and passes it to the view model as a
 * state update.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.StateUpdate

internal class EditAccountViewModelOnCompanySelectedClosure2(
    private val companyId: String,
    private val viewModel: EditAccountViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The call suspends, so the update is emitted only after loading has finished.
        val company = viewModel.interactor.loadCompany(companyId)
        viewModel.emit(StateUpdate(company, 8))
    }
}
