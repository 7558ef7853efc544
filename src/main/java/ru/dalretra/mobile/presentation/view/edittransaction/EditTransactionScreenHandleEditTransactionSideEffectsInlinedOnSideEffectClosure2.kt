package ru.dalretra.mobile.presentation.view.edittransaction

import unnamed.EditTransactionSideEffectTwo

// Forwards only side effects of the matching type to the handler.
class EditTransactionScreenHandleEditTransactionSideEffectsInlinedOnSideEffectClosure2(
    private val sideEffect: suspend (EditTransactionSideEffectTwo) -> Unit,
) : suspend (Any?) -> Unit {
    /**
     * Values that are not EditTransactionSideEffectTwo, including null, are skipped without
     * calling the handler.
     */
    override suspend fun invoke(p1: Any?) {
        if (p1 is EditTransactionSideEffectTwo) {
            sideEffect(p1)
        }
    }
}
