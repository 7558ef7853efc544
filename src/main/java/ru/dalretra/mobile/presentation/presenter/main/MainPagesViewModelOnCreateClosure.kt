/*
 * Runs as a suspending action in a coroutine scope and pushes a single state update, built from
 * this view model, into that same view model.
 */
package ru.dalretra.mobile.presentation.presenter.main

import kotlinx.coroutines.CoroutineScope
import unnamed.ViewStateUpdate2

internal class MainPagesViewModelOnCreateClosure(
    private val viewModel: MainPagesViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateState(ViewStateUpdate2(viewModel, 22))
    }
}
