package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Sheet content that renders whatever content is currently held in the state.
internal class PlanningDialogScreenPlanningDialogScreenClosure4x1(
    private val customSheetContent: State<@Composable () -> Unit>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        // The state is read during composition, so a new content value recomposes the sheet. The
        // column scope is not used.
        customSheetContent.value()
    }
}
