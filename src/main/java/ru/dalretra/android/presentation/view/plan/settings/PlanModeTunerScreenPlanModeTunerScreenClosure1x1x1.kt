/*
 * Turns a no-argument click into an OnCloseClick navigation event, which PlanModeTunerFragment
 * answers by calling onBackPressed on its activity.
 */
package ru.dalretra.android.presentation.view.plan.settings

import ru.dalretra.android.presentation.view.plan.settings.PlanSettingsViewEvent as PlanModeTunerNavigationEvent
internal class PlanModeTunerScreenPlanModeTunerScreenClosure1x1x1(private val onNavigationEvent: (PlanModeTunerNavigationEvent) -> Unit) : () -> Unit {
    fun sendBackEvent() {
        onNavigationEvent(PlanModeTunerNavigationEvent.OnCloseClick)
    }

    override fun invoke() {
        sendBackEvent()
    }
}
