/*
 * Composable row slot that draws a Close icon button and calls the captured callback when it is
 * clicked.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PlanSummaryScreenPlanDayToolbarClosure3x2(
    private val onCloseClick: () -> Unit,
    private val dirty: Int = 0,
) : @Composable (RowScope) -> Unit {
    @Composable
    override operator fun invoke(scope: RowScope) {
        IconButton(onClick = onCloseClick) {
            // A null contentDescription gives accessibility services no label for this icon.
            Icon(imageVector = Icons.Filled.Close, contentDescription = null)
        }
    }
}
