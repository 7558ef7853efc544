/*
 * A suspend block that ignores its scope argument and forwards the payee id and name, either
 * possibly null, to the selection callback.
 */
package ru.dalretra.mobile.presentation.view.transaction.edit.payee

import kotlinx.coroutines.CoroutineScope
import unnamed.PayeeSelectionState

/**
 * Passes the payee held in [state] to [onPayeeSelected].
 */
internal class TransactionEditPayeeScreenTransactionEditPayeeScreenClosure4x1(
    private val onPayeeSelected: (payeeId: String?, payeeName: String?) -> Unit,
    private val state: PayeeSelectionState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Both values are read from the state when the block runs.
        onPayeeSelected(state.payeeId, state.payeeName)
    }
}
