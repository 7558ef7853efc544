package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope

internal class PlanningDialogScreenPlanningDialogScreenClosure2x1(
    private val modalBottomSheetState: ModalBottomSheetState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // r() is called only when o() returns false, so running this again while o() holds adds no
        // further call.
        if (!modalBottomSheetState.isVisible) {
            modalBottomSheetState.show()
        }
    }
}
