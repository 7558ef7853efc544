/*
 * Suspending effect that returns the widget list to its first item, with or without animation as
 * fixed at construction.
 */
package ru.dalretra.mobile.presentation.view.dashboard

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Скроллит список виджетов к началу.
 */
internal class DashboardScreenDashboardScreenScrollStateScrollToStartClosure5x1x1x1x1(
    private val animated: Boolean,
    private val stateLazyColumn: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // animateScrollToItem scrolls smoothly to the item, while scrollToItem jumps to it at
        // once.
        if (animated) {
            stateLazyColumn.animateScrollToItem(0)
        } else {
            stateLazyColumn.scrollToItem(0)
        }
    }
}
