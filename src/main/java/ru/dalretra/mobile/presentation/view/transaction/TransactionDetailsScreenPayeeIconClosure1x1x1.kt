/*
 * Runs as a suspend block that reads the painter state once. On Success with a callback present,
 * it passes the image's dominant color to the callback. Any other state, no callback or no color
 * does nothing.
 */
package ru.dalretra.mobile.presentation.view.transaction

import kotlinx.coroutines.CoroutineScope
import unnamed.AnimationTarget
import unnamed.PainterState
import unnamed.SnapshotState
import unnamed.Success
import unnamed.dominantColorOf

// Reports the dominant color of a successfully loaded payee icon.
internal class TransactionDetailsScreenPayeeIconClosure1x1x1(
	private val onDominantColorExtracted: ((AnimationTarget) -> Unit)?,
	private val painterState: SnapshotState<PainterState>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		// Reading into a local lets the type check and the later use see the same state value.
		val state = painterState.value
		if (state is Success) {
			val onDominantColorExtracted = onDominantColorExtracted
			if (onDominantColorExtracted != null) {
				// Color extraction runs only when a callback exists to receive the result.
				val dominantColor = dominantColorOf(state.result.image)
				if (dominantColor != null) {
					onDominantColorExtracted(dominantColor)
				}
			}
		}
	}
}
