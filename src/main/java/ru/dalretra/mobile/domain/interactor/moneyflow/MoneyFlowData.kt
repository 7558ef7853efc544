/*
 * Holds one month's money-flow summary in the user's currency: income and outcome totals, their
 * per-category flows, and the result with its kind. In each Flow, value is that flow's share of
 * the larger of the two totals.
 */
package ru.dalretra.mobile.domain.interactor.moneyflow

import app.budget.Instrument2.Data as Instrument
import amount.Amount
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.Decimal

data class MoneyFlowData(
        val period: Period,
        val result: Amount<Instrument>,
        val resultType: ResultType,
        val income: Amount<Instrument>,
        val incomeFlows: List<Flow>,
        val outcome: Amount<Instrument>,
        val outcomeFlows: List<Flow>
) {
    /**
     * amount is the money in this category, and value is its share, from 0 to 1, used to size it
     * against the other flows.
     */
    data class Flow(
            val type: FlowType,
            val amount: Amount<Instrument>,
            val value: Decimal
    )

    enum class ResultType {
        RESIDUE,
        OVERSPENDING,
        NO_DATA
    }

    enum class FlowType {
        INCOMES,
        INCOME_TRANSFERS,
        LOANS,
        EXPENSES,
        LOAN_PAYMENTS,
        DEBTS,
        DEPOSITS,
        OUTCOME_TRANSFERS,
        /**
         * DIFF is the balancing flow added to the smaller side.
         */
        DIFF,
    }
}
