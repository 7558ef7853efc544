/*
 * Suspending callback that ignores the coroutine scope it is given and calls k(0, 0) on the held
 * lazy list state.
 */
package ru.dalretra.mobile.presentation.view.plugin.list

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class PluginsScreenPluginsScreenClosure15x1x1x1x1(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        listState.k(0, 0)
    }
}
