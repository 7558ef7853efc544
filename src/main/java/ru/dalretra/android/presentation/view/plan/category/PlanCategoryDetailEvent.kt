/*
 * Defines the closed set of user actions that the plan-category detail screen reports through its
 * navigation callback. The handler classes in this package build these cases and pass them to that
 * callback. Because the interface is sealed, a `when` over it is exhaustive, and adding a case
 * makes such code fail to compile until the new case is handled.
 */
package ru.dalretra.android.presentation.view.plan.category

import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.service.plan.PlanRow

sealed interface PlanCategoryDetailEvent {
    object OnBackClick : PlanCategoryDetailEvent
    object OnCloseClick : PlanCategoryDetailEvent
    object OnAddFactOperationClick : PlanCategoryDetailEvent
    object OnAddPlanClick : PlanCategoryDetailEvent
    data class OnFactOperationClick(val operation: FactOperationVO) : PlanCategoryDetailEvent
    data class OnPlanOperationClick(val operation: PlannedOperationVO) : PlanCategoryDetailEvent
    data class OnHelpClick(val id: PlanRow.Id) : PlanCategoryDetailEvent
    data class OnSettingsClick(val id: PlanRow.Id) : PlanCategoryDetailEvent
    /**
     * complete is whatever the caller chose: the toggle handler passes !hasPlan, and the mark
     * handlers pass a fixed true or false.
     */
    data class OnEditClick(val complete: Boolean) : PlanCategoryDetailEvent
}
