/*
 * Click callback that, inside a coroutine, first sets the bottom sheet variant and then animates
 * the swipeable sheet to its Expanded state.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.android.presentation.view.theme.States

@OptIn(ExperimentalMaterialApi::class)
internal class PlanSummaryScreenPlanSummaryScreenClosure1x3x1(
    private val coroutineScope: CoroutineScope,
    private val bottomSheetVariant: MutableState<Int>,
    private val bottomSheetState: SwipeableState<States>,
) : () -> Unit {
    override operator fun invoke() {
        // animateTo suspends, so it must run in a coroutine, and launch lets this plain callback
        // return at once.
        coroutineScope.launch {
            // This is written before the animation starts, so the variant already reads 1 for the
            // whole expansion.
            bottomSheetVariant.value = 1
            val target = States.Expanded
            bottomSheetState.animateTo(target)
        }
    }
}
