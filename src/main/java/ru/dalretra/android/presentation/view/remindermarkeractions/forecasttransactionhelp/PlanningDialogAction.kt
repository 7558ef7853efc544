/*
 * Sealed set of planning dialog actions as singleton objects, so a when over them can be
 * exhaustive.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

sealed class PlanningDialogAction {
    object PlanningDialogActionFirst : PlanningDialogAction()
    object PlanningDialogActionSecond : PlanningDialogAction()
    object PlanningDialogActionThird : PlanningDialogAction()
    /**
     * Sent by DisposeCallback on effect disposal.
     */
    object PlanningDialogActionDismiss : PlanningDialogAction()
    object PlanningDialogActionFifth : PlanningDialogAction()
    object PlanningDialogActionSixth : PlanningDialogAction()
}
