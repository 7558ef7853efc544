/*
 * Runs as a suspend block that checks focus once and animates the scroll state to the captured
 * comment offset only when focused.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState
import unnamed.ScrollState

// Scrolls to the comment while it has focus.
internal class TransactionDetailsScreenCommentRowClosure1x1x1(
	private val verticalScroll: ScrollState,
	private val commentYInParent: Int,
	private val isFocused: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		if (isFocused.value) {
			// The offset is fixed at construction, so a later layout change is not reflected here.
			verticalScroll.animateScrollTo(commentYInParent)
		}
	}
}
