/*
 * Narrows an untyped event stream to one event type, so a typed handler can be used where any
 * value may arrive.
 */
package ru.dalretra.mobile.presentation.view.assistant

/**
 * Passes only [AssistantSideEffect.ShowMessage] side effects on to [sideEffect].
 */
class AssistantScreenAssistantScreenInlinedOnSideEffectWithLifecycleClosure(
    private val sideEffect: suspend (AssistantSideEffect.ShowMessage) -> Unit,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(event: Any?) {
        // Other events and null are dropped without any effect.
        if (event is AssistantSideEffect.ShowMessage) sideEffect(event)
    }
}
