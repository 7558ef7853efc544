/*
 * Adapts a handler for one event type into a collector that accepts any value from a mixed
 * side-effect stream.
 */
package ru.dalretra.mobile.presentation.view.zalmeria

import unnamed.CopiedToClipboardEvent

// Forwards only CopiedToClipboardEvent side effects to the handler
class ZalmeRiaScreenZalmeRiaScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (CopiedToClipboardEvent) -> Unit,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(event: Any?) {
        // Any other value, null included, is ignored; the is-check also smart-casts event for the
        // handler call.
        if (event is CopiedToClipboardEvent) {
            sideEffect(event)
        }
    }
}
