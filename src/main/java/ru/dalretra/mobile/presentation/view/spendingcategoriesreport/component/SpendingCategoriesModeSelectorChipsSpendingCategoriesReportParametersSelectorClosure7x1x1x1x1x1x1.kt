/*
 * A suspending function object that takes a CoroutineScope and holds a chip row's LazyListState.
 * When run, it suspends until scrollToIndex on that state returns.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.compose.scrollToIndex

// Scrolls the chip row to its first item.
internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure7x1x1x1x1x1x1(
	private val rowState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// Index 0 is fixed in this class; the shown siblings differ only in this constant.
		scrollToIndex(rowState, 0)
	}
}
