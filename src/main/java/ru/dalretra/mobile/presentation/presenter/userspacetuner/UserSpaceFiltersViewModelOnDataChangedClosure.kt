/*
 * Reloads the filters and emits an update that pairs them with the target the view model already
 * holds.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.FiltersUpdate

internal class UserSpaceFiltersViewModelOnDataChangedClosure(
    private val viewModel: UserSpaceFiltersViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The emit comes after this call so that the update reads the freshly loaded filters.
        viewModel.fetchFilters()
        viewModel.updates.emit(FiltersUpdate(viewModel.filters, viewModel.target))
    }
}
