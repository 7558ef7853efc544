/*
 * Suspend block that saves the correction type from the given state for one account through the
 * interactor, then closes the screen through the router.
 */
package ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import unnamed.PendingBalanceDiffState

internal class PendingBalanceDiffInfoViewModelOnSaveSettingsClosure1x1x1(
    private val viewModel: PendingBalanceDiffInfoViewModel,
    private val accountId: String,
    private val state: PendingBalanceDiffState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.saveBalanceCorrectionType(
            accountId = accountId,
            balanceCorrectionType = state.balanceCorrectionType
        )
        // This runs only after the save returns, so a save that throws leaves the screen open.
        viewModel.router.onClose()
    }
}
