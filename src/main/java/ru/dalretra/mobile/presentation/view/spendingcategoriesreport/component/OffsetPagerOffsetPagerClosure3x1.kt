/*
 * Reports the pager's current page back as an offset when it differs from the requested one. Pages
 * count from a base of 50000, so offset 2 targets page 50002, and a current page of 49999 reports
 * -1. Nothing is reported while the pager is at the target or moving to it.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class OffsetPagerOffsetPagerClosure3x1(
    private val offset: Int,
    private val pagerState: PagerState,
    private val onOffsetChanged: (Int) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val initial = 50000
        val target = offset + initial
        if (pagerState.currentPage != target && pagerState.targetPage != target) {
            val currentOffset = pagerState.currentPage - initial
            onOffsetChanged(currentOffset)
        }
    }
}
