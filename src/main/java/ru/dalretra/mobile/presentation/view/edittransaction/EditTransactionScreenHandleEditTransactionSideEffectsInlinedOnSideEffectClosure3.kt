package ru.dalretra.mobile.presentation.view.edittransaction

import unnamed.EditTransactionSideEffectThree

// Forwards only side effects of the matching type to the handler.
class EditTransactionScreenHandleEditTransactionSideEffectsInlinedOnSideEffectClosure3(
    private val sideEffect: suspend (EditTransactionSideEffectThree) -> Unit,
) : suspend (Any?) -> Unit {
    /**
     * Only EditTransactionSideEffectThree reaches the handler; anything else, or null, is dropped.
     */
    override suspend fun invoke(p1: Any?) {
        if (p1 is EditTransactionSideEffectThree) {
            sideEffect(p1)
        }
    }
}
