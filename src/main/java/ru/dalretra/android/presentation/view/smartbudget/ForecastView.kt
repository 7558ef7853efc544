/*
 * Shows a forecast summary from a Budget: balance, total expenses, free money, daily budget and
 * accumulated amount, each rounded with the shared amount format. Each bind sets every text,
 * visibility and color, so nothing carries over from an earlier call. Free money is shown as an
 * absolute value, and its sign moves into the label text and a red or green color.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_smartbudget_forecast.view.*
import ru.dalretra.android.R
import ru.dalretra.android.support.AmountFormatting
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget

class ForecastView : ConstraintLayout {

    private val brandRedColor = ContextCompat.getColor(context, R.color.brand_red)
    private val incomeGreenColor = ContextCompat.getColor(context, R.color.income_green)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_smartbudget_forecast, this, true)
    }

    fun bind(budget: Budget) {
        tvBalanceValue.text = budget.balance.formatRounded(customFormat = AmountFormatting.amountFormat())
        tvExpensesValue.text = budget.totalExpenses.formatRounded(customFormat = AmountFormatting.amountFormat())
        // The sign is conveyed by the label and color, so the value is shown without it
        tvResidueValue.text = budget.freeMoney.let {
            // Example: a free money sum of -1500 is shown as 1500 under the negative label in
            // brand red.
            Amount(it.sum.abs(), it.instrument)
                .formatRounded(customFormat = AmountFormatting.amountFormat())
        }
        tvDailyValue.text = budget.dailyBudget.formatRounded(customFormat = AmountFormatting.amountFormat())
        // The accumulated text appears only for a strictly positive amount; INVISIBLE keeps its
        // space in the constraint layout, so the neighbouring views do not shift.
        if (budget.accumulated.signum() > 0) {
            tvAccumulated.visibility = View.VISIBLE
            tvAccumulated.text = resources.getString(
                R.string.smartBudget_accumulatedTitle,
                budget.accumulated.formatRounded(customFormat = AmountFormatting.amountFormat())
            )
        } else {
            tvAccumulated.visibility = View.INVISIBLE
        }
        // Zero counts as non-negative and gets the positive label in green.
        if (budget.freeMoney.signum() < 0) {
            tvResidueLabel.text = resources.getString(R.string.smartBudget_freeMoneyNegative)
            tvResidueValue.setTextColor(brandRedColor)
        } else {
            tvResidueLabel.text = resources.getString(R.string.smartBudget_freeMoneyPositive)
            tvResidueValue.setTextColor(incomeGreenColor)
        }
    }
}
