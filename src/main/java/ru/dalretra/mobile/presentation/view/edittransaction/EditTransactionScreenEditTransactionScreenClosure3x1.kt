package ru.dalretra.mobile.presentation.view.edittransaction

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState

// Scrolls the list back to the top while the type switcher is visible.
internal class EditTransactionScreenEditTransactionScreenClosure3x1(
    private val lazyListState: LazyListState,
    private val isTypeSwitcherVisible: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads the visibility state at the moment the effect runs, so a switcher hidden before launch
     * leaves the scroll position alone.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (isTypeSwitcherVisible.value) {
            // Jumps to the first item without animation, so the switcher at the top of the list is
            // in view.
            lazyListState.scrollToItem(0)
        }
    }
}
