/*
 * PlanRow is a serializable budget row for plans, keyed by its own Id and Type that map onto
 * BudgetRow.RowId and BudgetRow.Type. The mapping from plan to budget type loses detail:
 * ExchangeDifference becomes Transfer(null), and Savings, Loans and Debts all become TagTotal. The
 * reverse mapping only knows TagTotal, Tag and Transfer, so a round trip can change or drop a
 * type. The id property is computed from planId when the row is built.
 */
package ru.dalretra.mobile.domain.service.plan

import kotlinx.serialization.Serializable
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.service.budget.BudgetRow
import ru.dalretra.mobile.platform.Decimal

/**
 * Implements BudgetRow by overriding its amounts and flags. residue, expired and plannedCount are
 * extra fields that are not part of that interface.
 */
@Serializable
data class PlanRow(
        val planId: PlanRow.Id,
        val planParentId: PlanRow.Id?,
        override val fact: Decimal,
        override val budget: Decimal,
        val residue: Decimal,
        val expired: Decimal,
        override val planned: Decimal,
        val plannedCount: Int,
        override val processed: Decimal,
        override val delta: Decimal,
        override val isLocked: Boolean,
        override val isHidden: Boolean,
        override val isForecast: Boolean
) : BudgetRow {

    /**
     * Equality uses both type and isIncome, so the same Type on the income and expense sides gives
     * two distinct ids.
     */
    @Serializable
    data class Id(val type: PlanRow.Type, val isIncome: Boolean) {

        /**
         * Loses detail for some types, so Id(Savings, false) converts to RowId(TagTotal, false).
         */
        fun toBudgetId() = BudgetRow.RowId(type.toBudgetRowType(), isIncome)

        companion object {
            // For example, RowId(Tag("a"), true) gives Id(Tag("a"), true). Converting
            // RowId(TagTotal, false) back gives Id(TagTotal, false), not the original Savings id.
            fun fromBudgetId(budgetId: BudgetRow.RowId): PlanRow.Id? {
                val type = PlanRow.Type.fromBudgetType(budgetId.type)
                return if (type != null) {
                    PlanRow.Id(type, budgetId.isIncome)
                } else {
                    null
                }
            }
        }
    }

    @Serializable
    sealed class Type {
        @Serializable
        object TagTotal : PlanRow.Type()

        @Serializable
        data class Tag(val tagId: String?) : PlanRow.Type() {
            override fun toString(): String {
                return "Tag(tagId=$tagId)"
            }
        }

        @Serializable
        data class Transfer(val accountId: AccountId?) : PlanRow.Type() {
            override fun toString(): String {
                return "Transfer(accountId=$accountId)"
            }
        }

        @Serializable
        object ExchangeDifference : PlanRow.Type()

        @Serializable
        object Savings : PlanRow.Type()

        @Serializable
        object Loans : PlanRow.Type()

        @Serializable
        object Debts : PlanRow.Type()

        /**
         * The when has no else, so adding a Type subclass will not compile until it is handled
         * here. Only the two tag types return false.
         */
        fun isBudgetable(): Boolean {
            return when (this) {
                is PlanRow.Type.TagTotal -> false
                is PlanRow.Type.Tag -> false
                is PlanRow.Type.Transfer -> true
                is PlanRow.Type.ExchangeDifference -> true
                is PlanRow.Type.Savings -> true
                is PlanRow.Type.Loans -> true
                is PlanRow.Type.Debts -> true
            }
        }

        /**
         * Also exhaustive without else, so every new subtype needs a mapping here.
         */
        fun toBudgetRowType(): BudgetRow.Type {
            return when (this) {
                is PlanRow.Type.TagTotal -> BudgetRow.Type.TagTotal
                is PlanRow.Type.Tag -> BudgetRow.Type.Tag(tagId)
                is PlanRow.Type.Transfer -> BudgetRow.Type.Transfer(accountId)
                is PlanRow.Type.ExchangeDifference -> BudgetRow.Type.Transfer(null)
                is PlanRow.Type.Savings -> BudgetRow.Type.TagTotal
                is PlanRow.Type.Loans -> BudgetRow.Type.TagTotal
                is PlanRow.Type.Debts -> BudgetRow.Type.TagTotal
            }
        }

        companion object {
            /**
             * Returns null for any budget type other than TagTotal, Tag and Transfer; it never
             * yields ExchangeDifference, Savings, Loans or Debts.
             */
            fun fromBudgetType(budgetType: BudgetRow.Type): PlanRow.Type? {
                // Unlike the two methods above, this uses else, so a new BudgetRow.Type compiles
                // without a change here and silently returns null.
                return when (budgetType) {
                    is BudgetRow.Type.TagTotal -> PlanRow.Type.TagTotal
                    is BudgetRow.Type.Tag -> PlanRow.Type.Tag(budgetType.tagId)
                    is BudgetRow.Type.Transfer -> PlanRow.Type.Transfer(budgetType.accountId)
                    else -> null
                }
            }
        }
    }

    // Derived from planId; serialized only when it differs from that default
    override val id: BudgetRow.RowId = planId.toBudgetId()
}
