/*
 * Passes only SnackbarSideEffect values on to the wrapped suspend handler and ignores every other
 * event.
 */
package ru.dalretra.mobile.presentation.view.accounts

import unnamed.SnackbarSideEffect

class AccountListScreenAccountListScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (Any?) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(event: Any?) {
        // Null and values of any other type fail this check and are skipped without calling the
        // handler.
        if (event is SnackbarSideEffect) {
            sideEffect(event)
        }
    }
}
