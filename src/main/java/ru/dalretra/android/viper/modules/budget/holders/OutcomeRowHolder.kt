/*
 * Extends the base table row with an expense rest value. The rest is rounded to whole units, shown
 * with its currency, and drawn red when negative.
 */
package ru.dalretra.android.viper.modules.budget.holders

import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import java.math.RoundingMode

open class OutcomeRowHolder : TableRowHolder() {
    override fun updateRow() {
        super.updateRow()
        val budget = budget ?: return

        // Rounding is HALF_UP, away from zero, so a rest of -0.5 becomes -1 and turns red, while
        // -0.4 becomes 0 and stays in the primary colour.
        val rest = budget.rest.setScale(0, RoundingMode.HALF_UP)
        if (rest.signum() < 0)
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.red))
        else
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))

        restLabel?.text = rest.formatAmount(fractionDigits = 0, currency = budget.instrument)
    }
}
