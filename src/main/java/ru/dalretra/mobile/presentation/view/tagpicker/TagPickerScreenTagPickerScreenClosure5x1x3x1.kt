/*
 * Suspend block that clears focus from the focus manager while the list is scrolling. It checks
 * the scroll flag once per run and does nothing when no scroll is in progress.
 */
package ru.dalretra.mobile.presentation.view.tagpicker

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.FocusManager

internal class TagPickerScreenTagPickerScreenClosure5x1x3x1(
    private val lazyListState: LazyListState,
    private val focusManager: FocusManager,
) : suspend (CoroutineScope) -> Unit {
    // Scrolling the list drops the focus
    override suspend fun invoke(scope: CoroutineScope) {
        if (lazyListState.isScrollInProgress) focusManager.clearFocus()
    }
}
