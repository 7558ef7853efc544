package ru.dalretra.android.viper.modules.budget.holders

import formatting.formatAmount
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.SignDisplay
import java.math.RoundingMode

open class IncomeRowHolder : TableRowHolder() {
    override fun updateRow() {
        super.updateRow()
        val budget = budget ?: return

        // Rest is negated for income, so income above plan counts as positive and is shown green
        // with an explicit plus sign; zero has no sign.
        val rest = budget.rest.negate().setScale(0, RoundingMode.HALF_UP)
        if (rest.signum() > 0)
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.green))
        else
            restLabel?.setTextColor(ZenUtils.getResourceColor(R.color.text_primary))

        restLabel?.text = formatAmount(rest, fractionDigits = 0, signDisplay = SignDisplay.EXCEPT_ZERO, instrument = budget.instrument2)
    }
}
