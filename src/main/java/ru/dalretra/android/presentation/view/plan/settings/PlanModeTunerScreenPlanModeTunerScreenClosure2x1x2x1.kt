/*
 * Turns a no-argument click into an OnInfoClick navigation event, which PlanModeTunerFragment
 * handles by showing PlanHelpDialogFragment on its child fragment manager.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
internal class PlanModeTunerScreenPlanModeTunerScreenClosure2x1x2x1(private val onNavigationEvent: (PlanModeTunerNavigationEvent) -> Unit) : () -> Unit {
    fun sendHelpEvent() {
        onNavigationEvent(PlanModeTunerNavigationEvent.OnInfoClick)
    }

    override fun invoke() {
        sendHelpEvent()
    }
}
