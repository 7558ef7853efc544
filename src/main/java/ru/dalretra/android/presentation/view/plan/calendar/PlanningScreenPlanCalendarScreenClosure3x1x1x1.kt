/*
 * Keeps a stored screen height in dp in step with measured sizes. Each IntSize goes through invoke
 * to onHeightChanged.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

internal class PlanningScreenPlanCalendarScreenClosure3x1x1x1(
    private val density: Density,
    private val screenHeight: MutableState<Dp>
) : Function1<IntSize, Unit> {
    fun onHeightChanged(size: IntSize) {
        // The pixel height is converted with the captured density, so 600px at density 2 gives
        // 300dp. The value is written only when it differs from the stored one.
        if (PlanCalendarScreenHeight.readValue(screenHeight) !=
            with(density) { size.height.toDp() }
        ) {
            PlanCalendarScreenHeight.writeValue(
                screenHeight = screenHeight,
                value = with(density) { size.height.toDp() }
            )
        }
    }

    override fun invoke(size: IntSize) {
        onHeightChanged(size)
    }
}
