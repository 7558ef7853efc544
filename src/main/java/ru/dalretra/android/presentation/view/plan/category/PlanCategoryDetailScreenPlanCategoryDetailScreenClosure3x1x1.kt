/*
 * Click handler that asks to clear completion by sending OnEditClick(false), but only when the
 * captured view state allows editing.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x1(
    private val state: PlanCategoryDetailsViewState,
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onMarkIncomplete() {
        // When isEditable is false the click is dropped silently: no event is sent, and the
        // callback never runs.
        if (state.isEditable) {
            onNavigationEvent(PlanCategoryDetailEvent.OnEditClick(false))
        }
    }

    override fun invoke() {
        onMarkIncomplete()
    }
}
