/*
 * Refreshes the inbox store through the view model's interactor, cast to InboxInteractor.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.CoroutineScope

internal class InboxViewModelOnCreateClosure(
    private val viewModel: InboxViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.interactor as InboxInteractor).store.refresh()
    }
}
