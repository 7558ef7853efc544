/*
 * Click handler that animates the bottom sheet to its collapsed state.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.android.presentation.view.theme.States

    @OptIn(ExperimentalMaterialApi::class)
    internal class PlanSummaryScreenPlanSummaryScreenClosure1x6x2(
        private val coroutineScope: CoroutineScope,
        private val bottomSheetState: SwipeableState<States>,
    ) : () -> Unit {
        override fun invoke() {
            // animateTo suspends until the animation ends, so it runs in a launched coroutine;
            // invoke returns at once, and cancelling the scope stops the animation.
            coroutineScope.launch { bottomSheetState.animateTo(States.Collapsed) }
        }
    }
