/*
 * Suspend lambda holding a MutableState flag; when invoked from a coroutine, it sets the flag to
 * true without suspending and ignores the scope passed in.
 */
package ru.dalretra.mobile.presentation.view.transaction.edit.payee

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class TransactionEditPayeeDialogScreenTransactionEditPayeeDialogScreenClosure2x1(
    private val isVisible: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    // shows the dialog once it has been launched
    override suspend fun invoke(scope: CoroutineScope) {
        isVisible.value = true
    }
}
