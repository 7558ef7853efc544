/*
 * Wraps a suspend call that animates the given swipeable state to States.Collapsed; the passed
 * CoroutineScope is not used.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material.SwipeableState
import kotlinx.coroutines.CoroutineScope

internal class ModalBottomSheetZenBottomSheetWithScrimClosure1x1(
    private val swipeableState: SwipeableState<States>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        swipeableState.animateTo(States.Collapsed)
}
