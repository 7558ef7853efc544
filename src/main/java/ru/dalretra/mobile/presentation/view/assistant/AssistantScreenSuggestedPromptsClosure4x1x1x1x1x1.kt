/*
 * Suspending effect that waits animationDelay milliseconds and then sets the shared visibility
 * flag to true.
 */
package ru.dalretra.mobile.presentation.view.assistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ChartRadiusState

internal class AssistantScreenSuggestedPromptsClosure4x1x1x1x1x1(
    private val animationDelay: Int,
    private val isVisible: ChartRadiusState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A zero or negative value returns at once; cancellation during the wait leaves the flag
        // untouched.
        delay(animationDelay.toLong())
        isVisible.value = true
    }
}
