/*
 * Saves the current selection as a new filter under the name the user typed. createFilter builds
 * it from the state, the view model's tag and payee filters and its difference mode. savePreset
 * stores it, then the period is reloaded and a state update is posted.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope

/** Корутина из `UserSpaceTunerViewModel`: сохраняет текущую пользовательскую выборку как НОВЫЙ фильтр
 *  (`createFilter` с новым именем). */
internal class UserSpaceTunerViewModelOnNewFilterClickedClosure1x1(private val viewModel: UserSpaceTunerViewModel, private val state: UserSpaceTunerViewState, private val name: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.interactor
        val created = interactor.createFilter(
            parent = state.map,
            filter = UserSpaceTunerViewModel.filterFromState(state),
            title = name,
            reportFilterType = UserSpaceTunerViewModel.reportFilterType(state),
            tagFilter = viewModel.tagFilter,
            payeeFilter = viewModel.payeeFilter,
            differenceCalculationMode = viewModel.differenceMode,
        )
        // The map posted below is the value savePreset returns, not the created filter itself.
        val map = interactor.savePreset(created)
        val period = interactor.loadPeriod(viewModel.periodFor(state, viewModel.period))
        viewModel.post(StateUpdate(state, map, viewModel, period, 0))
        val count = interactor.countPresets()
        // This event is sent only after the update is posted, with whatever countPresets returns.
        viewModel.analytics.track("analytics_preset.added", mapOf("count" to count))
    }
}
