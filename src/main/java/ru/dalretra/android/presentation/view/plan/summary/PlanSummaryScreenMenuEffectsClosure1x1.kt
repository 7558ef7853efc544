/*
 * Suspends while the bottom sheet animates to Collapsed, returning once the animation ends; the
 * coroutine scope argument is not read.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.presentation.view.theme.States

@OptIn(ExperimentalMaterialApi::class)
internal class PlanSummaryScreenMenuEffectsClosure1x1(private val bottomSheetState: SwipeableState<States>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        bottomSheetState.animateTo(States.Collapsed)
    }
}
