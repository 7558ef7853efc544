/*
 * A suspend block that holds a lazy list state and a scroll delta. Each run scrolls that list by
 * the negated delta, which reverses an earlier scroll of the same size.
 */
package ru.dalretra.mobile.presentation.view.incomeoutcomecomparisonreport

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

// Scrolls the list back by the given offset.
internal class IncomeOutcomeComparisonReportScreenIncomeOutcomeComparisonReportScreenClosure4x1x1x2x1x1x1(
    private val lazyListState: LazyListState,
    private val delta: Float
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // For example, a delta of 120f scrolls by -120f, toward the start of the list. scrollBy
        // suspends until the scroll has been applied.
        lazyListState.scrollBy(-delta)
    }
}
