/*
 * Suspending effect that sets the shared flag to false at once when the prompt list has entries,
 * or to true only after 500 ms when it is empty.
 */
package ru.dalretra.mobile.presentation.view.assistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ChartRadiusState

internal class AssistantScreenSuggestedPromptsClosure2x1(
    private val promptResIds: List<String>,
    private val wasEmpty: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (promptResIds.isNotEmpty()) {
            wasEmpty.value = false
        } else {
            // Cancelling the coroutine during this wait leaves the flag unchanged.
            delay(500L)
            wasEmpty.value = true
        }
    }
}
