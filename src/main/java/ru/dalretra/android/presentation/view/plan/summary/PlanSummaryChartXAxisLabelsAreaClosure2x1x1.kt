/*
 * Handles a tap in the x-axis label area by clearing the selection.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

internal class PlanSummaryChartXAxisLabelsAreaClosure2x1x1(
    private val onClearSelection: () -> Unit,
    private val selectedPointerRect: MutableState<Rect?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // With a null rectangle the check yields null, not true, so taps are ignored until a
        // rectangle is set.
        if (selectedPointerRect.value?.contains(offset) == true) {
            onClearSelection()
        }
    }
}
