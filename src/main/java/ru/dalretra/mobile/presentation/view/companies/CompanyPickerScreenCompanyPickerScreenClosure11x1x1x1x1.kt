/*
 * Suspending block that jumps the lazy list to its first item at zero offset, without animation,
 * and does not use the given scope.
 */
package ru.dalretra.mobile.presentation.view.companies

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class CompanyPickerScreenCompanyPickerScreenClosure11x1x1x1x1(
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.scrollToItem(index = 0, scrollOffset = 0)
    }
}
