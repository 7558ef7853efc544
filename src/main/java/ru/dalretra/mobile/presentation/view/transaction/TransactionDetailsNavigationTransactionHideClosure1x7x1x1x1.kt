/*
 * Runs as a suspend block that clears the held visibility flag by setting it to false.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.ChartRadiusState

internal class TransactionDetailsNavigationTransactionHideClosure1x7x1x1x1(
	private val isVisible: ChartRadiusState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		isVisible.value = false
	}
}
