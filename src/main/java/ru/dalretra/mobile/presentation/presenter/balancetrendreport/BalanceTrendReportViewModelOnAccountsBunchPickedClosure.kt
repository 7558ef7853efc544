/*
 * Applies a picked account preset: builds a filter from the preset type and account ids, stores it
 * in the user space, logs it to analytics, then clears the legend and refreshes selection, period
 * filters and data.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accountpicker.accountpresetpicker.AccountPresetType
import unnamed.AccountsFilters
import unnamed.AnalyticsEvents

internal class BalanceTrendReportViewModelOnAccountsBunchPickedClosure(
	private val viewModel: BalanceTrendReportViewModel,
	private val presetType: AccountPresetType,
	private val includedAccounts: Set<String>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val accountsFilter =
			viewModel.userSpace.setAccountsFilter(AccountsFilters.fromPreset(presetType, includedAccounts)) ?: return
		AnalyticsEvents.logParam(
			"group",
			AccountsFilters.toAnalyticsValue(accountsFilter.accountsFilter),
			viewModel.analytics,
			"analytics_balance.f_account",
		)
		viewModel.chartLegend = null
		// Re-read after the new filter is stored so the selection follows it.
		viewModel.includedAccounts = viewModel.getSelectedAccounts()
		viewModel.fetchPeriodFilters()
		viewModel.fetchData()
	}
}
