/*
 * Click handler that reports the settings action for the row id held by the view state captured at
 * construction.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState

internal class PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x5(
    private val onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
    private val state: PlanCategoryDetailsViewState,
) : () -> Unit {
    private fun onSettingsClick() {
        // The id comes from the captured state object, so a later state instance needs a new
        // handler to pass its id.
        onNavigationEvent(PlanCategoryDetailEvent.OnSettingsClick(state.id))
    }

    override fun invoke() {
        onSettingsClick()
    }
}
