/*
 * Shows the monthly smart-budget summary. It rounds the month's total free money and the current
 * free money to whole units and chooses a warning from their signs. It then starts a chart
 * animation with those amounts plus day counts for the period. showBudget is the single entry
 * point and rewrites the warning's visibility, tint and text on every call.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.binding2.MonthSummaryBinding
import amount.Amount
import java.util.Calendar
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.CustomTypefaceSpan
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.DateUtils as DateUtils2
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.SignDisplay

class MonthSummaryView(parent: ViewGroup) : LinearLayout(parent.context) {

    private val secondaryBackgroundColor = ContextCompat.getColor(context, R.color.secondary_background)
    private val warningBackgroundColor = ContextCompat.getColor(context, R.color.warning_background)

    private val binding = MonthSummaryBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Children from the inflated layout stack from top to bottom.
     */
    init {
        orientation = VERTICAL
    }

    /**
     * Unlike the daily view, this negative warning has no extra sentence appended. The amount is
     * shown unsigned and set in a medium typeface.
     */
    private fun buildNegativeWarning(free: Amount<*>): SpannableString {
        val freeString = free.format(SignDisplay.NEVER)
        val text = context.getString(R.string.smartBudget_negativeFreeWarning, freeString)
        val spannableString = SpannableString(text)
        val start = spannableString.indexOf(freeString)
        spannableString.setSpan(
            CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
            start, start + freeString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    fun showBudget(vo: SmartBudgetVO?, animated: Boolean) {
        vo ?: return
        val totalFree = vo.totalFree.copy(sum = vo.totalFree.sum.setScale(0, RoundingMode.HALF_UP))
        val freeMoney = vo.freeMoney.copy(sum = vo.freeMoney.sum.setScale(0, RoundingMode.HALF_UP))

        // Both sums at zero give a neutral message. A non-positive total with negative free money
        // gives the warning tint and the amount. A positive total with negative free money, e.g.
        // total 500 and free -20, falls through and hides the warning.
        if (totalFree.sign == 0 && freeMoney.sign == 0) {
            binding.warningText.visibility = View.VISIBLE
            binding.warningText.backgroundTintList = ColorStateList.valueOf(secondaryBackgroundColor)
            binding.warningText.text = resources.getString(R.string.smartBudget_zeroFreeWarningMonth)
        } else if (totalFree.sign <= 0 && freeMoney.sign < 0) {
            binding.warningText.visibility = View.VISIBLE
            binding.warningText.backgroundTintList = ColorStateList.valueOf(warningBackgroundColor)
            binding.warningText.text = buildNegativeWarning(freeMoney)
        } else {
            binding.warningText.visibility = View.GONE
        }

        // The chart shows the free money left now (freeMoney) out of the month's free money (totalFree).
        val data = MonthSummaryChartRenderer.Data(
            value = freeMoney,
            total = totalFree,
            daysInMonth = vo.period.lengthInDays,
            daysLeft = DateUtils2.daysBetween(vo.nextPeriodStart, DateUtils2.addDays(PlatformDate(), 1)),
            dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        )

        // daysLeft counts the days between the next period start and tomorrow. dayOfMonth comes
        // from the device calendar at call time, not from the budget period.
        MonthSummaryChartRenderer(binding.pieView, data).startAnimation(animated)
    }

    companion object {
        fun create(parent: ViewGroup): MonthSummaryView {
            return MonthSummaryView(parent)
        }
    }

}
