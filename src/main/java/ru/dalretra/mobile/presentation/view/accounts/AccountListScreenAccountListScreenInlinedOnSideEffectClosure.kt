/*
 * Filters untyped events so that the wrapped suspend handler sees only SideEffect instances.
 */
package ru.dalretra.mobile.presentation.view.accounts

import unnamed.SideEffect

class AccountListScreenAccountListScreenInlinedOnSideEffectClosure(
    private val sideEffect: suspend (Any?) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(event: Any?) {
        // Null and values of any other type fail this check and are dropped silently.
        if (event is SideEffect) {
            sideEffect(event)
        }
    }
}
