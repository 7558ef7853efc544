/*
 * Describes the row kinds of a plan category list and turns each one into a PlanCategoryRowValue
 * that carries only a row type. SectionHeader and Sum hold amounts that callers read directly.
 * AddRow, ExpandRow and PlaceholderRow are singletons with no data.
 */
package ru.dalretra.mobile.domain.service.plan.items

import ru.dalretra.mobile.domain.service.plan.PlanCategoryRowValue
import ru.dalretra.mobile.domain.service.plan.PlanCategoryRowValue.RowType
import amount.Amount
import app.budget.Instrument2

interface PlanCategoryRowItem {
    /**
     * The sum is nullable, so a header may exist without a total; toRowValue does not use it in
     * either case.
     */
    data class SectionHeader(
        val sum: Amount<Instrument2.Data>?
    ) : PlanCategoryRowItem {
        override fun toRowValue(): PlanCategoryRowValue {
            return PlanCategoryRowValue(
                type = RowType.HEADER
            )
        }
    }

    data class Sum(
        val type: Type,
        val sum: Amount<Instrument2.Data>
    ) : PlanCategoryRowItem {
        /**
         * Every Sum maps to DELTA_RESIDUE because the type field is not consulted, and Type has
         * only that one constant.
         */
        override fun toRowValue(): PlanCategoryRowValue {
            return PlanCategoryRowValue(
                type = RowType.DELTA_RESIDUE
            )
        }

        enum class Type {
            DELTA_RESIDUE,
        }
    }

    object AddRow : PlanCategoryRowItem {
        override fun toRowValue(): PlanCategoryRowValue {
            return PlanCategoryRowValue(
                type = RowType.ADD
            )
        }
    }

    object ExpandRow : PlanCategoryRowItem {
        override fun toRowValue(): PlanCategoryRowValue {
            return PlanCategoryRowValue(
                type = RowType.EXPAND
            )
        }
    }

    object PlaceholderRow : PlanCategoryRowItem {
        override fun toRowValue(): PlanCategoryRowValue {
            return PlanCategoryRowValue(
                type = RowType.PLACEHOLDER
            )
        }
    }

    fun toRowValue(): PlanCategoryRowValue
}
