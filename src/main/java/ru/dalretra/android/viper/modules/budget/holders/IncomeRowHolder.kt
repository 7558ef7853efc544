/*
 * Extends the base table row with an income rest value. The stored rest is negated and rounded,
 * then shown with its currency and a sign unless it is zero. A positive result is drawn green.
 */
package ru.dalretra.android.viper.modules.budget.holders

import app.ui.graphics.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.SignDisplay
import java.math.RoundingMode

open class IncomeRowHolder : TableRowHolder() {
    override fun updateRow() {
        super.updateRow()
        val budget = budget ?: return

        // The rest is negated first, so a stored rest of -250.6 becomes 251 and is shown as a
        // positive amount in green.
        val rest = budget.rest.negate().setScale(0, RoundingMode.HALF_UP)
        if (rest.signum() > 0)
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.green))
        else
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))

        restLabel?.text = rest.formatAmount(fractionDigits = 0, sign = SignDisplay.EXCEPT_ZERO, currency = budget.instrument)
    }
}
