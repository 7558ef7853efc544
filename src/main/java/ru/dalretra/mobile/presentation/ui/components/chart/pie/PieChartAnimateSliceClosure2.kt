/*
 * Waits until a slice's start-angle and sweep animation jobs have both ended, then marks the slice
 * Idle.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import unnamed.AnimatedSlice

/**
 * Дожидается обеих анимаций слайса и переводит его в состояние покоя.
 */
internal class PieChartAnimateSliceClosure2(
    private val startJob: Job,
    private val sweepJob: Job,
    private val animated: AnimatedSlice,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Joining the two jobs one after another is enough whichever ends first; join also returns
        // for a cancelled job, so Idle is set then too.
        startJob.join()
        sweepJob.join()
        animated.animationState = SliceState.AnimationState.Idle
    }
}
