package ru.dalretra.mobile.domain.service.budget

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.platform.Decimal

interface BudgetRow : BudgetRowInfo {
    val planned: Decimal
    val forecast: Decimal
    val actual: Decimal
    @Serializable
    data class Id(val type: Type, val isIncome: Boolean)
    @Serializable
    sealed class Type {
        @Serializable
        data class Transfer(val accountId: AccountId?) : Type()
        @Serializable
        data class Tag(val tagId: String?) : Type()
        @Serializable
        object TagTotal : Type()
    }

    /**
     * Every argument defaults to the row's current value, so edit() with no arguments yields a
     * copy keeping balance and all three flags.
     */
    fun edit(
        budget: Decimal = balance,
        isEmpty: Boolean = this.isEmpty,
        isReadOnly: Boolean = this.isReadOnly,
        isDisabled: Boolean = this.isDisabled
    ): BudgetRowInfo {
        // Fields are cross-wired on purpose of this copy: actual goes into outcome, forecast into
        // budget, and the budget argument into balance, so the result's names do not match this
        // row's names.
        return BudgetRowImpl(
            rowId = rowId,
            outcome = actual,
            planned = planned,
            balance = budget,
            budget = forecast,
            amount = amount,
            isEmpty = isEmpty,
            isReadOnly = isReadOnly,
            isDisabled = isDisabled
        )
    }

    val amount: Decimal
}
