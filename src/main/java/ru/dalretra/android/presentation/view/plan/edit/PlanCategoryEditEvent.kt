/*
 * Defines the closed set of user actions that the plan category edit screen reports. Payloads
 * carry either the new amount as a Decimal or a switch's checked state.
 */
package ru.dalretra.android.presentation.view.plan.edit

import ru.dalretra.mobile.platform.Decimal

sealed interface PlanCategoryEditEvent {

    object OnBackClick : PlanCategoryEditEvent

    object OnDismiss : PlanCategoryEditEvent

    data class OnPlanChanged(val value: Decimal) : PlanCategoryEditEvent

    data class OnResidueChanged(val value: Decimal) : PlanCategoryEditEvent

    data class OnCompletePlanSwitch(val checked: Boolean) : PlanCategoryEditEvent

    data class OnRepeatPlanSwitch(val checked: Boolean) : PlanCategoryEditEvent

    object OnFocusCleared : PlanCategoryEditEvent

    object OnAmountTap : PlanCategoryEditEvent
}
