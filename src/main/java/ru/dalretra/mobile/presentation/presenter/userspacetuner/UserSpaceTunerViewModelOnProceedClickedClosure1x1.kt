/*
 * Handles the apply action: builds a filter from the state and its own title, saves it according
 * to the view model's mode, then reloads the period and posts a state update with the built
 * filter.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope

/** Корутина из `UserSpaceTunerViewModel`: «Применить» — `createFilter` (с учётом тега/мерчанта и режима
 *  разниц), сохранить как предустановку или текущий глобальный фильтр, затем позвать `loadPeriod`. */
internal class UserSpaceTunerViewModelOnProceedClickedClosure1x1(private val viewModel: UserSpaceTunerViewModel, private val state: UserSpaceTunerViewState) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.interactor
        val created = interactor.createFilter(state.map, UserSpaceTunerViewModel.filterFromState(state), state.title, UserSpaceTunerViewModel.reportFilterType(state), viewModel.tagFilter, viewModel.payeeFilter, viewModel.differenceMode)
        // Only GLOBAL and PRESET save anything; any other mode skips saving but still reloads the
        // period and posts.
        when (viewModel.mode) {
            UserSpaceTunerViewState.Mode.GLOBAL -> {
                interactor.saveGlobal(created)
                viewModel.analytics.track("analytics_filter.saved", null)
            }
            UserSpaceTunerViewState.Mode.PRESET -> interactor.savePreset(created)
            else -> {}
        }
        val period = interactor.loadPeriod(viewModel.periodFor(state, viewModel.period))
        // This posts the created filter itself rather than a save result, with 1 as the last
        // argument.
        viewModel.post(StateUpdate(state, created, viewModel, period, 1))
    }
}
