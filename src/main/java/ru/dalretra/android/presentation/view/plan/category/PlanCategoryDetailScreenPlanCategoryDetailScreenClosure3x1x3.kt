/*
 * Click handler that asks to mark the category complete by sending OnEditClick(true), but only
 * when the captured state allows editing.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x3(
    private val state: PlanCategoryDetailsViewState,
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) : () -> Unit {
    private fun onMarkComplete() {
        // When isEditable is false nothing is sent, so the tap has no effect on a read-only state.
        if (state.isEditable) {
            onNavigationEvent(PlanCategoryDetailEvent.OnEditClick(true))
        }
    }

    override fun invoke() {
        onMarkComplete()
    }
}
