/*
 * Runs as a suspend block that animates the held scroll state to the target offset given at
 * construction.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.ScrollState

internal class TransactionDetailsScreenSettleScrollClosure1x1(
	private val verticalScroll: ScrollState,
	private val scrollTarget: Int,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		verticalScroll.animateScrollTo(scrollTarget)
	}
}
