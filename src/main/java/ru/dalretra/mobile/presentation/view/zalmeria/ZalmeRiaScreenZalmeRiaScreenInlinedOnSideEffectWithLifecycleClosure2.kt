/*
 * Adapts a ConnectionErrorEvent handler into a collector that accepts any value from a mixed
 * side-effect stream.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import unnamed.ConnectionErrorEvent

// Forwards only ConnectionErrorEvent side effects to the handler
class ZalmeRiaScreenZalmeRiaScreenInlinedOnSideEffectWithLifecycleClosure2(
    private val sideEffect: suspend (ConnectionErrorEvent) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(event: Any?) {
        // Other values, null included, are dropped; the is-check smart-casts event for the
        // handler.
        if (event is ConnectionErrorEvent) {
            sideEffect(event)
        }
    }
}
