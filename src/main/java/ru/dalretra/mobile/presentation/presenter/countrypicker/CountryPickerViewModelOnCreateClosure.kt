/*
 * Turns the view model's countries into a flow with Flows.toFlow and collects it with a
 * CountriesCollector, which is given the view model and the preselected country code.
 */
package ru.dalretra.mobile.presentation.presenter.countrypicker

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.platform.Flows

internal class CountryPickerViewModelOnCreateClosure(
    private val viewModel: CountryPickerViewModel,
    private val selectedCountryCode: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val flow = Flows.toFlow(viewModel.countries)
        flow.collect(CountriesCollector(viewModel, selectedCountryCode))
    }
}
