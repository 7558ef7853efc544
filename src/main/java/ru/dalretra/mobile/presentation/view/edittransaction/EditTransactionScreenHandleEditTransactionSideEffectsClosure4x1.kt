/*
 * Reacts to a DeleteConfirmationSideEffect by setting showDeleteConfirmationDialog to true; the
 * side effect's fields are not read, and nothing here sets the flag back.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import unnamed.DeleteConfirmationSideEffect
import unnamed.ValueState

internal class EditTransactionScreenHandleEditTransactionSideEffectsClosure4x1(
    private val showDeleteConfirmationDialog: ValueState
) : suspend (DeleteConfirmationSideEffect) -> Unit {

    override suspend fun invoke(sideEffect: DeleteConfirmationSideEffect) {
        showDeleteConfirmationDialog.setValue(true)
    }
}
