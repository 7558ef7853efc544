/*
 * Suspend block that passes a chosen balance correction type to the router's callback, using the
 * view model and type it was built with.
 */
package ru.dalretra.mobile.presentation.presenter.pendingbalancediffinfo

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.entity.Account

internal class PendingBalanceDiffInfoViewModelOnBalanceCorrectionTypeSelectedClosure1x2(
    private val viewModel: PendingBalanceDiffInfoViewModel,
    private val type: Account.BalanceCorrectionType
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.router.balanceCorrectionTypeCallback(type)
    }
}
