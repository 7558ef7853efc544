/*
 * Coroutine callback that opens the attached view's account picker with the view model's included
 * accounts; without a view nothing happens.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope

internal class BalanceTrendReportViewModelOnAccountPresetSelectedClosure(
	private val viewModel: BalanceTrendReportViewModel,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		viewModel.view?.showAccountPicker(viewModel.includedAccounts)
	}
}
