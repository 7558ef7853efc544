package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

internal class OffsetPagerOffsetPagerClosure2x1(
    private val offset: Int,
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Pages are shifted by 50000 so that negative offsets map to valid pages.
        val target = offset + 50000
        // Checking targetPage too skips the jump while an animation is already heading to the
        // page.
        if (pagerState.currentPage != target && pagerState.targetPage != target) {
            pagerState.scrollToPage(target)
        }
    }
}
