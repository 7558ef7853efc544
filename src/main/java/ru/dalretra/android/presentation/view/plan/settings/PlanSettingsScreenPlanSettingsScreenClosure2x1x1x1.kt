/*
 * Callback object that, when invoked, forwards NavigateToPlanSettingsHelp to the supplied
 * navigation handler.
 */
package ru.dalretra.android.presentation.view.plan.settings

internal class PlanSettingsScreenPlanSettingsScreenClosure2x1x1x1(
    private val onNavigationEvent: (PlanSettingsNavigationEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = onNavigationEvent(PlanSettingsNavigationEvent.NavigateToPlanSettingsHelp)
}
