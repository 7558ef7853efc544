package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.material.ModalBottomSheetValue

// Allows every sheet state change except to the half-expanded state.
internal object PlanningDialogScreenPlanningDialogScreenModalBottomSheetStateClosure : (ModalBottomSheetValue) -> Boolean {
    /**
     * Returning false vetoes the change, so the sheet never settles in the half-expanded state.
     */
    override fun invoke(sheetValue: ModalBottomSheetValue): Boolean =
        sheetValue != ModalBottomSheetValue.HalfExpanded
}
