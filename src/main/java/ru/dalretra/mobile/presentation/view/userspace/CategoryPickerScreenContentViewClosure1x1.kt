/*
 * Suspending callback that runs onScrollState only when the captured list scroll state reports its
 * position as scrolled; otherwise it does nothing.
 */
package ru.dalretra.mobile.presentation.view.userspace

import kotlinx.coroutines.CoroutineScope
import unnamed.ListScrollState

internal class CategoryPickerScreenContentViewClosure1x1(
    private val scrollState: ListScrollState,
    private val onScrollState: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        if (scrollState.position.isScrolled()) {
            onScrollState()
        }
    }
}
