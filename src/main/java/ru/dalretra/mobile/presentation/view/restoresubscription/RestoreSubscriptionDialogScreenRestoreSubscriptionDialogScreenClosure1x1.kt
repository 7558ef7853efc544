/*
 * Holds a shared Boolean state and, when run as a suspend block, sets it to true, leaving the
 * coroutine scope unused.
 */
package ru.dalretra.mobile.presentation.view.restoresubscription

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState

internal class RestoreSubscriptionDialogScreenRestoreSubscriptionDialogScreenClosure1x1(
    private val isVisible: ChartRadiusState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    // Shows the dialog once the effect starts.
    override suspend fun invoke(scope: CoroutineScope) {
        isVisible.value = true
    }
}
