/*
 * Suspending effect that brings the selected country into view, falling back to the top of the
 * list.
 */
package ru.dalretra.mobile.presentation.view.countrypicker

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import unnamed.CountryItem

/**
 * Скроллит список к выбранной стране.
 */
internal class CountryPickerScreenCountryPickerScreenClosure5x1x4x1(
    private val countries: List<CountryItem>,
    private val listState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val selectedIndex = countries.indexOfFirst { it.isSelected }
        // No selected country gives -1, which maps to item 0; a selection at index 5 targets 5.
        val targetIndex = if (selectedIndex < 0) 0 else selectedIndex
        // Skips the jump when the target is already the first visible item.
        if (listState.firstVisibleItemIndex != targetIndex) {
            listState.scrollToItem(targetIndex)
        }
    }
}
