package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

import unnamed.ChartRadiusState
import unnamed.FrameUpdateLambda

internal class SnowFallSnowfallClosure1x1x1(
    private val snowflakesState: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Updates the snowflakes state on every frame while the scope is active.
        while (scope.isActive) {
            // Runs once per frame. The loop ends only when the scope is cancelled.
            withFrameNanos(FrameUpdateLambda(snowflakesState, 24))
        }
    }
}
