/*
 * A suspending function object holding a chip row's LazyListState. When invoked, it awaits
 * scrollToIndex on that state.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.compose.scrollToIndex

// Scrolls the chip row to its third item.
internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure7x1x1x3x1x1x1(
	private val rowState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// Index 2 is hard-coded, so a row with fewer than three items depends on how scrollToIndex
		// treats that index.
		scrollToIndex(rowState, 2)
	}
}
