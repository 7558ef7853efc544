/*
 * Reports a Compose effect's disposal as a dismiss: dispose() hands PlanningDialogActionDismiss to
 * the supplied action handler.
 */
package ru.dalretra.android.presentation.view.remindermarkeractions.forecasttransactionhelp

import androidx.compose.runtime.DisposableEffectResult

class DisposeCallback(
    private val onDispose: (PlanningDialogAction) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onDispose(PlanningDialogAction.PlanningDialogActionDismiss)
    }
}
