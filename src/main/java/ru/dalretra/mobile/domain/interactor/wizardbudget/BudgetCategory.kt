package ru.dalretra.mobile.domain.interactor.wizardbudget

import ru.dalretra.mobile.data.model.Amount

/**
 * One category the wizard offers to budget, with the amount the user enters for it.
 */
data class BudgetCategory(
    val id: String,
    val title: String,
    val icon: String?,
    val amount: Amount<*>
)
