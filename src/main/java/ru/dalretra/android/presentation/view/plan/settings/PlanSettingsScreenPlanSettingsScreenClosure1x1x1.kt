/*
 * Callback object that, when invoked, forwards NavigateBack to the supplied navigation handler.
 */
package ru.dalretra.android.presentation.view.plan.settings

internal class PlanSettingsScreenPlanSettingsScreenClosure1x1x1(
    private val onNavigationEvent: (PlanSettingsNavigationEvent) -> Unit,
) : () -> Unit {
    override fun invoke() = onNavigationEvent(PlanSettingsNavigationEvent.NavigateBack)
}
