/*
 * Suspend function that scrolls a lazy list back to its first item, either animated or instantly,
 * as chosen at construction.
 */
package ru.dalretra.mobile.presentation.view.more

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class MoreScreenMoreScreenScrollStateScrollToStartClosure4x1x1x1x1(
    private val animated: kotlin.Boolean,
    private val lazyColumnState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Index 0 with offset 0 puts the first item's top at the list start. Both calls suspend,
        // so this must run inside a coroutine.
        if (animated) lazyColumnState.animateScrollToItem(0, 0) else lazyColumnState.scrollToItem(0, 0)
    }
}
