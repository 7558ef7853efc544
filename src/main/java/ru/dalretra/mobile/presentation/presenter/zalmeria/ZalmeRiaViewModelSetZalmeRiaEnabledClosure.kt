/*
 * Turns sharing on or off by emitting the new state at once and launching the status update in the
 * view model's scope.
 */
package ru.dalretra.mobile.presentation.presenter.zalmeria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import unnamed.SharingEnabledEvent

internal class ZalmeRiaViewModelSetZalmeRiaEnabledClosure(
    private val viewModel: ZalmeRiaViewModel,
    private val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        viewModel.mutex.withLock {
            // Under the mutex, a call is dropped while an earlier update job is still active.
            if (viewModel.job?.isActive != true) {
                viewModel.emit(SharingEnabledEvent(enabled, 0))
                viewModel.job =
                    viewModel.scope.launch {
                        viewModel.updateSharingStatus(enabled)
                    }
            }
        }
    }
}
