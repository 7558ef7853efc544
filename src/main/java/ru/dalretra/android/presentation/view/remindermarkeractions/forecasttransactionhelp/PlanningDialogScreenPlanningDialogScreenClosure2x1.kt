package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class PlanningDialogScreenPlanningDialogScreenClosure2x1(
    private val modalBottomSheetState: ModalBottomSheetState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // show() is called only when isVisible is false, so running this again while the sheet is
        // visible adds no further call.
        if (!modalBottomSheetState.isVisible) {
            modalBottomSheetState.show()
        }
    }
}
