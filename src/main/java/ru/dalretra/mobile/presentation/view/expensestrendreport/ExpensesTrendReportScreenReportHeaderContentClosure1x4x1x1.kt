/*
 * Suspend block that scrolls the list by the negated offset, so a positive offset moves it back
 * toward the start. For example, an offset of 40f scrolls by -40 pixels.
 */
package ru.dalretra.mobile.presentation.view.expensestrendreport

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ExpensesTrendReportScreenReportHeaderContentClosure1x4x1x1(
    private val lazyListState: LazyListState,
    private val offset: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        lazyListState.scrollBy(-offset)
    }
}
