/*
 * Composable snackbar slot that renders the host state's current message as plain text inside a
 * Snackbar.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlanSummaryScreenPlanSummaryScreenClosure1x2x1(
    private val snackbarHostState: SnackbarHostState,
) : @Composable (SnackbarData) -> Unit {
    @Composable
    override operator fun invoke(it: SnackbarData) {
        // The message is read from snackbarHostState rather than from the passed SnackbarData.
        // When no snackbar is showing, this is null and nothing is drawn.
        val snackbarData = snackbarHostState.currentSnackbarData
        if (snackbarData != null) {
            Snackbar {
                Text(text = snackbarData.visuals.message)
            }
        }
    }
}
