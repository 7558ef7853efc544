package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

// Action handler that ignores every action.
internal object PlanningDialogScreenPlanningDialogScreenClosure : (PlanningDialogAction) -> Unit {

    /**
     * Has no body, so every action passed here is dropped without any effect.
     */
    override fun invoke(action: PlanningDialogAction) {
    }
}
