/*
 * Click handler that reports the help action for the row id held by the view state captured at
 * construction.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x4(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
    private val state: PlanCategoryDetailsViewState,
) : () -> Unit {
    private fun onHelpClick() {
        // The id is read from the captured state object on each click, so it does not follow a
        // state instance created later.
        onNavigationEvent(PlanCategoryDetailEvent.OnHelpClick(state.id))
    }

    override fun invoke() {
        onHelpClick()
    }
}
