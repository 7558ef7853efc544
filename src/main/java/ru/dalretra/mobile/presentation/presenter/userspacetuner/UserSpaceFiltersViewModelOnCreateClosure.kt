/*
 * Records the target on the view model, reloads the filters, then emits an update holding both the
 * filters and the target.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.UserSpace
import unnamed.FiltersUpdate

internal class UserSpaceFiltersViewModelOnCreateClosure(
    private val viewModel: UserSpaceFiltersViewModel,
    private val target: UserSpace.Target
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Set first so that the update emitted below carries this target.
        viewModel.target = target
        viewModel.fetchFilters()
        viewModel.updates.emit(FiltersUpdate(viewModel.filters, viewModel.target))
    }
}
