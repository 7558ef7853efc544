/*
 * Builds the preset choices for the picker and passes them to the view. There is one option per
 * preset returned by the interactor, each with its account ids and a localized title. A final
 * custom option is added after them. The current user-space filter decides which option is marked
 * selected.
 */
package ru.dalretra.mobile.presentation.presenter.balancetrendreport

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accountpicker.accountpresetpicker.AccountPresetType
import ru.dalretra.mobile.domain.interactor.balancetrendreport.BalanceTrendReportInteractor
import ru.dalretra.mobile.domain.model.entity.UserSpace
import ru.dalretra.mobile.infrastructure.resources.AppResources
import unnamed.AccountPresetOption
import unnamed.CustomAccountsFilter
import unnamed.PresetAccountsFilter

internal class BalanceTrendReportViewModelOnAccountsFilterClickedClosure(
	private val viewModel: BalanceTrendReportViewModel,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		val presets = (viewModel.interactor as BalanceTrendReportInteractor).getAccountPresets()
		// Pairs the active preset with the account ids it covers; the preset is null for a custom
		// filter, and the ids seed the custom option.
		val (currentPresetActual, currentPresetExcluded) =
			when (val currentAccountsFilter = viewModel.userSpace.current().accountsFilter) {
				is PresetAccountsFilter -> {
					val currentPreset = currentAccountsFilter.preset
					// first throws if the interactor's presets lack the active preset, so that
					// list must include every preset a filter can hold.
					val accountIds = presets.first { it.first == currentPreset }.second
					currentPreset to accountIds
				}
				is CustomAccountsFilter -> {
					val currentAccountIds = currentAccountsFilter.accountIds
					null to currentAccountIds
				}
			}
		val options =
			presets.map { pair ->
				val currentPreset = pair.first
				// Maps the user-space enum onto the picker's preset type, one case each.
				val preset =
					when (currentPreset) {
						UserSpace.AccountPresetType.ALL -> AccountPresetType.ALL
						UserSpace.AccountPresetType.BALANCE -> AccountPresetType.BALANCE
						UserSpace.AccountPresetType.USER -> AccountPresetType.USER
						UserSpace.AccountPresetType.SAVINGS -> AccountPresetType.SAVINGS
						UserSpace.AccountPresetType.LOANS -> AccountPresetType.LOANS
					}
				val title =
					when (currentPreset) {
						UserSpace.AccountPresetType.ALL ->
							(viewModel.stringResources as AppResources).getString("accountsPresetPicker_presetAll")
						UserSpace.AccountPresetType.BALANCE ->
							(viewModel.stringResources as AppResources).getString("accountsPresetPicker_presetBalance")
						UserSpace.AccountPresetType.USER ->
							(viewModel.stringResources as AppResources).getString("accountsPresetPicker_presetUserAccounts")
						UserSpace.AccountPresetType.SAVINGS ->
							(viewModel.stringResources as AppResources).getString("balanceTrendReport_accountsFilterSavings")
						UserSpace.AccountPresetType.LOANS ->
							(viewModel.stringResources as AppResources).getString("balanceTrendReport_accountsFilterLoans")
					}
				AccountPresetOption(
					preset,
					pair.second,
					title,
					currentPreset == currentPresetActual,
				)
			}.toMutableList()
		// The custom entry's title depends on whether custom is the active choice.
		val title =
			if (currentPresetActual == null) {
				(viewModel.stringResources as AppResources).getString("balanceTrendReport_accountPresetsCustomSelected")
			} else {
				(viewModel.stringResources as AppResources).getString("balanceTrendReport_accountPresetsCustomUnselected")
			}
		// Appended last. For example, with the SAVINGS preset active, this option holds the
		// savings account ids and is not selected.
		AccountPresetOption(
			null,
			currentPresetExcluded,
			title,
			currentPresetActual == null,
		).let { options.add(it) }
		viewModel.view?.showAccountPresets(options.toList())
	}
}
