package ru.dalretra.mobile.presentation.view.transaction.brand

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import unnamed.ScrollState

/**
 * Waits briefly, then scrolls to the end of the content.
 */
internal class FillBrandScreenFillBrandScreenClosure2x1x4x1(
    private val scrollState: ScrollState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // The 250 ms pause lets the content finish laying out first, so the maximum scroll value
        // read below already reflects the new content.
        delay(250)

        // The maximum is read when the scroll runs, after the delay, not when this closure is
        // built.
        scrollState.scrollTo(scrollState.valueHolder.maxValue)
    }
}
