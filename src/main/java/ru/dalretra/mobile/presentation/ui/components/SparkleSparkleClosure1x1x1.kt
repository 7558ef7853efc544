package ru.dalretra.mobile.presentation.ui.components

import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

import unnamed.ChartRadiusState
import unnamed.FrameUpdateLambda

internal class SparkleSparkleClosure1x1x1(
    private val sparkleState: ChartRadiusState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Updates the sparkle state on every frame while the scope is active.
        while (scope.isActive) {
            // Runs once per frame, like the snowfall loop, but passes 26 instead of 24.
            withFrameNanos(FrameUpdateLambda(sparkleState, 26))
        }
    }
}
