/*
 * Reacts to a SaveChangesSideEffect by setting showSaveChangesDialog to true without reading the
 * side effect; nothing here sets it back to false.
 */
package ru.dalretra.mobile.presentation.view.edittransaction

import unnamed.SaveChangesSideEffect
import unnamed.ValueState

internal class EditTransactionScreenHandleEditTransactionSideEffectsClosure8x1(
    private val showSaveChangesDialog: ValueState
) : suspend (SaveChangesSideEffect) -> Unit {

    override suspend fun invoke(sideEffect: SaveChangesSideEffect) {
        showSaveChangesDialog.setValue(true)
    }
}
