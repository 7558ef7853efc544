/*
 * Suspending effect that calls the state's f with 0 and a second argument derived from the loading
 * flag and from the first entry of h().k.
 */
package ru.dalretra.mobile.presentation.view.assistant

import androidx.compose.foundation.lazy.b
import kotlinx.coroutines.CoroutineScope

internal class AssistantScreenMessagesClosure2x1(
    private val isLoading: Boolean,
    private val scrollState: b
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isLoading) {
            scrollState.f(0, 0)
            return
        }
        // An empty k ends the call here without calling f.
        val lastMessage = scrollState.h().k.getOrNull(0) ?: return
        val index = lastMessage.size
        val offset = scrollState.h().g().toInt()
        // Scroll into the first item when it is larger than the viewport
        if (offset < index) {
            // E.g. a first entry of size 800 and g() of 500 give f(0, 300), while g() of 900 falls
            // through to f(0, 0).
            scrollState.f(0, index - offset)
        } else {
            scrollState.f(0, 0)
        }
    }
}
