/*
 * Renders a balance row in the budget table using the inherited row labels. It blanks the minus,
 * equals and rest labels once when the views are set up. Each update then shows only the title and
 * the rounded plan and fact amounts with their currency, and colours an amount red when it is
 * below zero.
 */
package ru.dalretra.android.viper.modules.budget.holders

import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import java.math.RoundingMode

class BalanceRowHolder : OutcomeTotalRowHolder() {
    override fun initViews() {
        super.initViews()
        minusLabel?.text = null
        equalLabel?.text = null
        restLabel?.text = null
    }

    /**
     * This does not call super.updateRow(), so title padding and the bar values are not set for
     * this row.
     */
    override fun updateRow() {
        val budget = budget ?: return

        titleLabel?.text = budget.title

        // Both amounts are rounded to whole units before the sign checks, so a sum of -0.4 becomes
        // 0 and keeps the primary colour instead of turning red.
        val sum = budget.sum.setScale(0, RoundingMode.HALF_UP)
        val budgetSum = budget.budget.setScale(0, RoundingMode.HALF_UP)

        if (budgetSum.signum() < 0)
            planLabel?.setTextColor(ZenUtils.getResourceColor(R.color.red))
        else
            planLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))

        if (sum.signum() < 0)
            factLabel?.setTextColor(ZenUtils.getResourceColor(R.color.red))
        else
            factLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))

        planLabel?.text = budgetSum.formatAmount(fractionDigits = 0, currency = budget.instrument)
        factLabel?.text = sum.formatAmount(fractionDigits = 0, currency = budget.instrument)
    }
}
