/*
 * Suspending effect that reports the pager's current insight to the caller, but only when the
 * pager is no longer on its starting page.
 */
package ru.dalretra.mobile.presentation.view.dashboard.expensestrendwidget

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import unnamed.Insight

/**
 * Если текущая страница отличается от начальной — сообщить наверх о текущем инсайте.
 */
internal class ExpensesTrendWidgetInsightComponentWidgetClosure1x1(
    private val initialPage: Int,
    private val pagerState: PagerState,
    private val onCurrentInsightChanged: (Int, Insight) -> Unit,
    private val insights: List<Insight>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (initialPage != pagerState.currentPage) {
            // The current page indexes the insights list, so the list needs an entry for every
            // pager page; for example, page 2 reports insights[2].
            onCurrentInsightChanged(pagerState.currentPage, insights[pagerState.currentPage])
        }
    }
}
