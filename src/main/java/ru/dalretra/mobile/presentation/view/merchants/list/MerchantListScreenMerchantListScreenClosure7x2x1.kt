/*
 * Suspending function object that checks a LazyListState once per call and clears focus through a
 * FocusController if a scroll is underway.
 */
package ru.dalretra.mobile.presentation.view.merchants.list

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.FocusController

// Drops the focus while the list is being scrolled.
internal class MerchantListScreenMerchantListScreenClosure7x2x1(
    private val listState: LazyListState,
    private val focusManager: FocusController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // isScrollInProgress is read only once, and the scope is unused, so a scroll that starts
        // after this check goes unseen by this call.
        if (listState.isScrollInProgress) {
            FocusController.clearFocus(focusManager)
        }
    }
}
