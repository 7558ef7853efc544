/*
 * Shows one period's money flow as two river charts, one for income and one for outcome, with a
 * month header, a no-data message and left/right arrows for moving between periods. setData is the
 * single entry point. It passes the data to the month view, turns each side's domain flows into
 * RiverFlowChart.ChartData coloured from the two colour maps, and shows or hides the no-data text
 * from the result type. When a side has no flows, a placeholder chart is drawn instead, using
 * fixed fractions, zero amounts, empty labels and mockFlowColor. setNavigationListener reports
 * arrow taps as steps of -1 or +1.
 */
package ru.dalretra.android.presentation.view.moneyflow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.presentation.view.charts.RiverFlowChart
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData
import ru.dalretra.mobile.platform.Decimal
import app.binding2.MoneyFlowBinding

class MoneyFlowView(context: Context) : LinearLayout(context) {
    /**
     * Inflating with this as the parent attaches the layout's views to this LinearLayout, so every
     * binding field refers to a child of this view.
     */
    private val binding = MoneyFlowBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
        // In right-to-left locales the left arrow is set to 0 degrees and the right arrow to 180.
        // In left-to-right locales, whatever rotation the layout gives them is left unchanged.
        if (!ZenUtils.isLeftToRightLocale()) {
            binding.moveLeftImage.rotation = 0f
            binding.moveRightImage.rotation = 180f
        }
    }


    /**
     * Every placeholder flow uses this colour. It and both colour maps are resolved through the
     * application context rather than the view's own context.
     */
    var mockFlowColor = ContextCompat.getColor(DalreTra.getAppContext(), R.color.background_underline)

    /**
     * DIFF appears here and in outcomeColors with different colour resources. setData reads both
     * maps with getValue, so a flow type missing from the relevant map throws
     * NoSuchElementException.
     */
    val incomeColors: Map<MoneyFlowData.FlowType, Int> = mapOf(
        MoneyFlowData.FlowType.INCOMES to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_income),
        MoneyFlowData.FlowType.INCOME_TRANSFERS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_income_transfers),
        MoneyFlowData.FlowType.LOANS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_loans),
        MoneyFlowData.FlowType.DIFF to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_diff)
    )

    val outcomeColors: Map<MoneyFlowData.FlowType, Int> = mapOf(
        MoneyFlowData.FlowType.EXPENSES to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_expenses),
        MoneyFlowData.FlowType.LOAN_PAYMENTS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_loan_payments),
        MoneyFlowData.FlowType.DEBTS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_debts),
        MoneyFlowData.FlowType.DEPOSITS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_deposits),
        MoneyFlowData.FlowType.OUTCOME_TRANSFERS to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_outcome_transfers),
        MoneyFlowData.FlowType.DIFF to ContextCompat.getColor(DalreTra.getAppContext(), R.color.chart_outcome_diff)
    )

    /**
     * Placeholder with one left flow at 0.33 and one right flow at 0.67 of the total, which sum to
     * 1. Both amounts are zero in the total's instrument.
     */
    private fun buildIncomeChart(amount: Amount<*>): RiverFlowChart.ChartData {
        val title = context.getString(R.string.moneyFlow_incomeTotal)

        return RiverFlowChart.ChartData(
            total = amount,
            title = title,
            leftFlows = listOf(
                RiverFlowChart.ChartData.Flow(Decimal(0.33), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor)
            ),
            rightFlows = listOf(
                RiverFlowChart.ChartData.Flow(Decimal(0.67), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor)
            ),
            straightFlows = listOf(),
            isIncoming = true
        )

    }

    /**
     * Placeholder with three left flows and one straight flow: 0.125 + 0.21 + 0.29 + 0.375 = 1.0.
     * Unlike the charts built from real data in setData, it fills straightFlows.
     */
    private fun buildOutcomeChart(amount: Amount<*>): RiverFlowChart.ChartData {
        val title = context.getString(R.string.moneyFlow_outcomeTotal)

        return RiverFlowChart.ChartData(
            total = amount,
            title = title,
            leftFlows = listOf(
                RiverFlowChart.ChartData.Flow(Decimal(0.125), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor),
                RiverFlowChart.ChartData.Flow(Decimal(0.21), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor),
                RiverFlowChart.ChartData.Flow(Decimal(0.29), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor),
            ),
            rightFlows = listOf(),
            straightFlows = listOf(
                RiverFlowChart.ChartData.Flow(Decimal(0.375), Amount(Decimal.Companion.zero, amount.instrument), "", mockFlowColor)
            ),
            isIncoming = false
        )

    }

    /**
     * On each side, every non-DIFF flow goes to leftFlows and every DIFF flow to rightFlows, each
     * keeping input order. For example, incomes [INCOMES, LOANS, DIFF] yield two left flows and
     * one right flow. Labels come from MoneyFlowDetailFragment's title maps via getValue, so an
     * unmapped type throws.
     */
    fun setData(data: MoneyFlowData) {
        binding.monthView.setData(data)

        // Build Income Chart Data
        val incomeChart = if (data.incomeFlows.isEmpty())
            // The placeholder still receives the real data.income as its total, so only the flow
            // shapes are mock.
            buildIncomeChart(data.income)
        else RiverFlowChart.ChartData(
            total = data.income,
            title = context.getString(R.string.moneyFlow_incomeTotal),
            leftFlows = data.incomeFlows.filter { it.type != MoneyFlowData.FlowType.DIFF }.map { flow ->
                RiverFlowChart.ChartData.Flow(
                    flow.value,
                    flow.amount,
                    context.getString(MoneyFlowDetailFragment.getIncomeTitles().getValue(flow.type)),
                    incomeColors.getValue(flow.type)
                )
            },
            rightFlows = data.incomeFlows.filter { it.type == MoneyFlowData.FlowType.DIFF }.map { flow ->
                RiverFlowChart.ChartData.Flow(
                    flow.value,
                    flow.amount,
                    context.getString(MoneyFlowDetailFragment.getIncomeTitles().getValue(flow.type)),
                    incomeColors.getValue(flow.type)
                )
            },
            straightFlows = listOf(),
            isIncoming = true
        )

        // Build Outcome Chart Data
        val outcomeChart = if (data.outcomeFlows.isEmpty())
            // As with income, the placeholder keeps the real data.outcome total.
            buildOutcomeChart(data.outcome)
        else RiverFlowChart.ChartData(
            total = data.outcome,
            title = context.getString(R.string.moneyFlow_outcomeTotal),
            leftFlows = data.outcomeFlows.filter { it.type != MoneyFlowData.FlowType.DIFF }.map { flow ->
                RiverFlowChart.ChartData.Flow(
                    flow.value,
                    flow.amount,
                    context.getString(MoneyFlowDetailFragment.getOutcomeTitles().getValue(flow.type)),
                    outcomeColors.getValue(flow.type)
                )
            },
            rightFlows = data.outcomeFlows.filter { it.type == MoneyFlowData.FlowType.DIFF }.map { flow ->
                RiverFlowChart.ChartData.Flow(
                    flow.value,
                    flow.amount,
                    context.getString(MoneyFlowDetailFragment.getOutcomeTitles().getValue(flow.type)),
                    outcomeColors.getValue(flow.type)
                )
            },
            straightFlows = listOf(),
            isIncoming = false
        )

        // Both charts are handed their data only after both ChartData values have been built.
        binding.incomeChart.setData(incomeChart)
        binding.outcomeChart.setData(outcomeChart)

        // Visibility depends only on resultType, not on whether the flow lists were empty.
        // Placeholder charts can therefore appear while the text stays hidden.
        if (data.resultType == MoneyFlowData.ResultType.NO_DATA) {
            binding.noDataText.visibility = View.VISIBLE
        } else {
            binding.noDataText.visibility = View.GONE
        }
    }

    /**
     * Each call replaces the click listeners set by any earlier call.
     */
    fun setNavigationListener(action: (Int) -> Unit) {
        binding.moveLeftImage.setOnClickListener {
            // The left arrow always sends -1, whatever rotation init applied for the locale.
            action(-1)
        }

        binding.moveRightImage.setOnClickListener {
            // The right arrow always sends +1.
            action(1)
        }
    }
}
