/*
 * A suspending function object bound to a chip row's LazyListState. It completes once
 * scrollToIndex on that state returns.
 */
package ru.dalretra.mobile.presentation.view.spendingcategoriesreport.component

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.compose.scrollToIndex

// Scrolls the chip row to its second item.
internal class SpendingCategoriesModeSelectorChipsSpendingCategoriesReportParametersSelectorClosure7x1x1x2x1x1x1(
	private val rowState: LazyListState,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// Index 1 is the only thing that sets this class apart from its index-0 and index-2
		// siblings.
		scrollToIndex(rowState, 1)
	}
}
