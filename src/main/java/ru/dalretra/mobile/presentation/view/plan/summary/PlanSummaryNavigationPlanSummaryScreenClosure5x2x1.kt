/*
 * Parameterless callback that asks the sync settings router for the SETTINGS destination, passing
 * a new SettingsHandler built from 23.
 */
package ru.dalretra.mobile.presentation.view.plan.summary

import unnamed.PlanSummaryDestination
import unnamed.SettingsHandler
import unnamed.SyncSettingsRouter

internal class PlanSummaryNavigationPlanSummaryScreenClosure5x2x1(
    private val receiver: SyncSettingsRouter,
) : () -> Unit {
    override fun invoke() {
        receiver.navigate(PlanSummaryDestination.SETTINGS, SettingsHandler(23))
    }
}
