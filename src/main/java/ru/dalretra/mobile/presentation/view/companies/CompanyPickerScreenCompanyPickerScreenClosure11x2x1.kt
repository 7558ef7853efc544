/*
 * Suspending block that clears focus through the focus controller, but only when the list is being
 * scrolled at the moment it runs.
 */
package ru.dalretra.mobile.presentation.view.companies

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.FocusController

internal class CompanyPickerScreenCompanyPickerScreenClosure11x2x1(
    private val listState: LazyListState,
    private val focusManager: FocusController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (listState.isScrollInProgress) {
            focusManager.clearFocus()
        }
    }
}
