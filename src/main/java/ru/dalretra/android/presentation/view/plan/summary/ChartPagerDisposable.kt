/*
 * Passes the pager's current page to the callback when Compose disposes the effect, so the last
 * page shown is reported.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.DisposableEffectResult
import com.google.accompanist.pager.PagerState

class ChartPagerDisposable(
    private val onNavigationEvent: (Int) -> Unit,
    private val state: PagerState,
) : DisposableEffectResult {
    override fun dispose() {
        onNavigationEvent(state.currentPage)
    }
}
