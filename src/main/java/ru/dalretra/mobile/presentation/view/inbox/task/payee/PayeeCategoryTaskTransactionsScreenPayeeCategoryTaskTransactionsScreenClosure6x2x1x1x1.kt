/*
 * Shows one fixed message in a snackbar when run as a suspend block that receives a
 * CoroutineScope.
 */
package ru.dalretra.mobile.presentation.view.inbox.task.payee

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class PayeeCategoryTaskTransactionsScreenPayeeCategoryTaskTransactionsScreenClosure6x2x1x1x1(
    private val snackbarHostState: SnackbarHostState,
    private val message: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This call suspends until the snackbar is dismissed, so the running coroutine stays
        // active for that time.
        snackbarHostState.showSnackbar(message)
    }
}
