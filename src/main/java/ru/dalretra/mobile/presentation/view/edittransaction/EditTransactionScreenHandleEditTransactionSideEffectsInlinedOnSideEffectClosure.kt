package ru.dalretra.mobile.presentation.view.edittransaction

import unnamed.EditTransactionSideEffectOne

// Forwards only side effects of the matching type to the handler.
class EditTransactionScreenHandleEditTransactionSideEffectsInlinedOnSideEffectClosure(
    private val sideEffect: suspend (EditTransactionSideEffectOne) -> Unit,
) : suspend (Any?) -> Unit {
    /**
     * The stream carries side effects of any type; a value of any other type, or null, is ignored.
     */
    override suspend fun invoke(p1: Any?) {
        if (p1 is EditTransactionSideEffectOne) {
            sideEffect(p1)
        }
    }
}
