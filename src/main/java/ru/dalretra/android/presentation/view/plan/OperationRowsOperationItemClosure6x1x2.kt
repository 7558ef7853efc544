package ru.dalretra.android.presentation.view.plan

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.o_2
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Marks the row as tapped and reports the press to the interaction source until the pointer is released.
internal class OperationRowsOperationItemClosure6x1x2(
    private val tapped: MutableState<Boolean>,
    private val interactionSource: MutableInteractionSource,
) : suspend PressGestureScope.(Offset) -> Unit {
    /**
     * Sets tapped before the press and clears it after release; emits Press and then the wrapped
     * Press.
     */
    override suspend fun invoke(scope: PressGestureScope, offset: Offset) {
        tapped.value = true
        val press = PressInteraction.Press(offset)
        interactionSource.emit(press)
        // Suspends until the pointer is released or the gesture is cancelled.
        scope.L0()
        interactionSource.emit(o_2(press))
        tapped.value = false
    }
}
