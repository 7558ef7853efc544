/*
 * Applies a new tag filter: the resolved value is stored on the view model, and the tag names are
 * posted.
 */
package ru.dalretra.mobile.presentation.presenter.userspacetuner

import kotlinx.coroutines.CoroutineScope
import unnamed.Result2

/** Корутина из `UserSpaceTunerViewModel`: применяет фильтр по тегам и обновляет их список. */
internal class UserSpaceTunerViewModelOnTagFilterChangedClosure1x1(private val viewModel: UserSpaceTunerViewModel, private val tagFilter: Result2, private val state: UserSpaceTunerViewState) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.tagFilter = viewModel.interactor.resolveTag(tagFilter)
        // Names are looked up with the filter as passed in, not the resolved one, and a null
        // result becomes an empty list.
        val items = viewModel.interactor.tagNames(tagFilter) ?: emptyList()
        val state = state
        viewModel.post(FilterUpdate(viewModel, state, items, 1))
    }
}
