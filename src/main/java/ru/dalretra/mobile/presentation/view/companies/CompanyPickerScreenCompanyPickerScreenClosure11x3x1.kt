/*
 * Suspending block that scrolls the list to the selected item once for each time the request flag
 * is set, and only while the search query is empty.
 */
package ru.dalretra.mobile.presentation.view.companies

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.CompanyPickerState

internal class CompanyPickerScreenCompanyPickerScreenClosure11x3x1(
    private val state: CompanyPickerState,
    private val listState: LazyListState,
    private val scrollToSelected: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (scrollToSelected.value && state.query.isEmpty()) {
            // With no result yet it returns and keeps the flag set for a later run.
            val result = state.result ?: return
            val index = result.items.indexOfFirst { it.id == state.selectedId }
            // When no item has the selected id, nothing scrolls but the flag is still cleared.
            if (index >= 0) {
                listState.scrollToItem(index = index)
            }
            scrollToSelected.value = false
        }
    }
}
