package ru.dalretra.mobile.domain.service.budget

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.platform.Decimal

/**
 * One row of a month's budget: fact holds the recorded operations, planned the reminder markers
 * still planned, processed those already turned into operations, delta the budget as stored.
 */
interface BudgetRow : BudgetRowInfo {
    val processed: Decimal
    val planned: Decimal
    val delta: Decimal
    val fact: Decimal

    @Serializable
    data class RowId(val type: Type, val isIncome: Boolean)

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
     * copy of the row.
     */
    fun edit(
        budget: Decimal = this.budget,
        isLocked: Boolean = this.isLocked,
        isHidden: Boolean = this.isHidden,
        isForecast: Boolean = this.isForecast
    ): BudgetRow = BudgetRowImpl(id, processed, planned, budget, delta, fact, isLocked, isHidden, isForecast)
}
