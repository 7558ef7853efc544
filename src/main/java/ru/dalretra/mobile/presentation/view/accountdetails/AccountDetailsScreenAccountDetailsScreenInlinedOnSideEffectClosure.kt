/*
 * Passes effects of any type to the wrapped handler only when they are ScrollToTopEffect
 * instances, and returns without doing anything for all others.
 */
package ru.dalretra.mobile.presentation.view.accountdetails

import unnamed.ScrollToTopEffect

class AccountDetailsScreenAccountDetailsScreenInlinedOnSideEffectClosure(
    private val sideEffect: suspend (ScrollToTopEffect) -> Unit,
) : suspend (Any) -> Unit {
    override suspend fun invoke(effect: Any) {
        if (effect is ScrollToTopEffect) {
            sideEffect(effect)
        }
    }
}
