/*
 * Applies a new payee filter: the interactor resolves it, the view model stores it, and the
 * matching payee names are posted.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.Result2

/** Корутина из `UserSpaceTunerViewModel`: применяет фильтр по получателям и обновляет их список. */
internal class UserSpaceTunerViewModelOnPayeeFilterChangedClosure1x1(private val viewModel: UserSpaceTunerViewModel, private val payeeFilter: Result2, private val state: UserSpaceTunerViewState) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.payeeFilter = viewModel.interactor.resolvePayee(payeeFilter)
        // Names are read from the stored, resolved filter; a null from payeeNames becomes an empty
        // list, so FilterUpdate always gets a list.
        val items = viewModel.interactor.payeeNames(viewModel.payeeFilter)?.let { UserSpaceTunerViewModel.mapPayees(it, viewModel.listFormatter) } ?: emptyList()
        val state = state
        viewModel.post(FilterUpdate(viewModel, state, items, 0))
    }
}
