/*
 * Clears the inbox store through the view model's interactor, cast to InboxInteractor.
 */
package ru.dalretra.mobile.presentation.presenter.inbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class InboxViewModelOnDestroyClosure(
    private val viewModel: InboxViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // NonCancellable lets the clear finish even when the calling coroutine is already
        // cancelled.
        withContext(NonCancellable) {
            (viewModel.interactor as InboxInteractor).store.clear()
        }
    }
}
