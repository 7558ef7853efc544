/*
 * Clears focus through the supplied FocusManager and then reports OnFocusCleared, packaged as a
 * no-argument function the screen can call.
 */
package ru.dalretra.android.presentation.view.plan.edit

import androidx.compose.ui.focus.FocusManager

internal class PlanCategoryEditScreenPlanCategoryEditScreenClosure3x1x3(
    private val focusManager: FocusManager,
    private val onNavigationEvent: (PlanCategoryEditEvent) -> Unit,
) : () -> Unit {
    fun navigate() {
        // Focus is cleared before the event is sent, always in this order.
        focusManager.clearFocus()
        onNavigationEvent(PlanCategoryEditEvent.OnFocusCleared)
    }

    override fun invoke() {
        navigate()
    }
}
