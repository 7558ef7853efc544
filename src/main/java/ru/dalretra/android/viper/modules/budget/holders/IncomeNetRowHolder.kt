/*
 * Renders a net-income row in the budget table using the inherited row labels. The minus, equals
 * and rest labels are blanked when the views are set up. Updates then show only the title and the
 * whole-unit plan and fact amounts with their currency. A negative amount is drawn red, and any
 * other amount uses the primary colour.
 */
package ru.dalretra.android.viper.modules.budget.holders

import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import java.math.RoundingMode

class IncomeNetRowHolder : OutcomeTotalRowHolder() {
    override fun initViews() {
        super.initViews()
        minusLabel?.text = null
        equalLabel?.text = null
        restLabel?.text = null
    }

    /**
     * This override replaces the parent logic without calling super, so no title padding or bar
     * drawing happens for this row.
     */
    override fun updateRow() {
        val budget = budget ?: return

        titleLabel?.text = budget.title

        // Rounding comes before the sign checks, so -0.5 becomes -1 (red) while -0.4 becomes 0
        // (primary colour).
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
