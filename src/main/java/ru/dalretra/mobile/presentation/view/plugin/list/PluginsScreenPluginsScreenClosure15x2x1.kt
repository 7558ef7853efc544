/*
 * Suspending callback that clears focus through the held focus handler, but only when the list
 * state's j.a() check returns true.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.FocusHandler

internal class PluginsScreenPluginsScreenClosure15x2x1(
    private val listState: LazyListState,
    private val focusManager: FocusHandler,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When this check is false the callback does nothing.
        if (listState.j.a()) {
            focusManager.clearFocus()
        }
    }
}
