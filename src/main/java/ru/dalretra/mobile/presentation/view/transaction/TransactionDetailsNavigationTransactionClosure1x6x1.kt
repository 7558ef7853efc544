package ru.dalretra.mobile.presentation.view.transaction

import unnamed.BackPressed
import unnamed.ResultEvent
import unnamed.TransactionEvent

// Leaves the screen on a back press, or on a result event that asks to close it.
internal class TransactionDetailsNavigationTransactionClosure1x6x1(
	private val onBack: () -> Unit,
) : suspend (TransactionEvent) -> Unit {
	override suspend fun invoke(event: TransactionEvent) {
		if (event is BackPressed) {
			onBack()
		} else if (event is ResultEvent && event.closes) {
			// A result event that leaves closes false is ignored, so the screen stays open.
			onBack()
		}
	}
}
