/*
 * Shows the daily smart-budget summary. It rounds the budget figures to whole units, then uses
 * their signs to pick either a warning message or the accumulated row. It feeds a pie chart
 * animation and styles the accumulated row by calculation method. showBudget does all the work and
 * can be called again with new data; each call rewrites visibility, text and tint. Clicks on the
 * accumulated row go to whichever callback was set last.
 */
package ru.dalretra.android.presentation.view.smartbudget.blocks

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding2.SmartBudgetDaySummaryBinding
import amount.Amount
import kotlin.jvm.functions.Function0
import ru.dalretra.android.R
import ru.dalretra.android.widget.CustomTypefaceSpan
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetCalculationMethod
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.RoundingMode
import ru.dalretra.mobile.platform.SignDisplay

class DayBudgetView(parent: ViewGroup) : ConstraintLayout(parent.context) {

    private val incomeColor = ContextCompat.getColor(context, R.color.income_green)
    private val secondaryTextColor = ContextCompat.getColor(context, R.color.text_secondary)
    private val secondaryBackgroundColor = ContextCompat.getColor(context, R.color.secondary_background)
    private val warningBackgroundColor = ContextCompat.getColor(context, R.color.warning_background)

    /**
     * Inflating with this view as root attaches the layout's children directly to it.
     */
    private val binding = SmartBudgetDaySummaryBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Builds the warning for a negative free balance. The amount is shown without its sign and set
     * in a medium typeface, and the span covers the first place the formatted amount appears in
     * the combined text.
     */
    private fun buildNegativeWarning(free: Amount<*>): SpannableString {
        val freeString = free.format(SignDisplay.NEVER)
        val text = context.getString(R.string.smartBudget_negativeFreeWarning, freeString) +
                " " + context.getString(R.string.smartBudget_noFreeForToday)
        val spannableString = SpannableString(text)
        val start = spannableString.indexOf(freeString)
        spannableString.setSpan(
            CustomTypefaceSpan(ZenUtils.getAssetTypeface("roboto_medium")),
            start,
            start + freeString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    fun showBudget(vo: SmartBudgetVO?, animated: Boolean) {
        vo ?: return
        // Sums are rounded to whole units before any sign test, so 0.4 counts as zero and 2.6 as
        // 3; the branches below see only the rounded values.
        val dailyExpense = vo.dailyExpense.copy(sum = vo.dailyExpense.sum.setScale(0, RoundingMode.HALF_UP))
        val todayAvailable =
            vo.todayAvailable.copy(sum = vo.todayAvailable.sum.setScale(0, RoundingMode.HALF_UP))
        val freeMoney = vo.freeMoney.copy(sum = vo.freeMoney.sum.setScale(0, RoundingMode.HALF_UP))

        // Zero daily expense with zero free money gets a neutral-tinted message. Zero daily
        // expense with negative free money gets a warning tint and the amount. Any other case
        // hides the warning and shows the accumulated row instead.
        if (dailyExpense.sign == 0 && freeMoney.sign == 0) {
            binding.warningText.visibility = View.VISIBLE
            binding.warningText.backgroundTintList = ColorStateList.valueOf(secondaryBackgroundColor)
            binding.warningText.text = resources.getString(R.string.smartBudget_zeroFreeWarningMonth) +
                    " " + resources.getString(R.string.smartBudget_noFreeForToday)
            binding.accumulatedLayout.visibility = View.GONE
        } else if (dailyExpense.sign == 0 && freeMoney.sign < 0) {
            binding.warningText.visibility = View.VISIBLE
            binding.warningText.backgroundTintList = ColorStateList.valueOf(warningBackgroundColor)
            binding.warningText.text = buildNegativeWarning(freeMoney)
            binding.accumulatedLayout.visibility = View.GONE
        } else {
            binding.warningText.visibility = View.GONE
            binding.accumulatedLayout.visibility = View.VISIBLE
        }

        // When neither figure is positive, the pie is drawn from zero sums while the other amount
        // fields are kept. Mind the positional order: dailyExpense becomes the pie's total and
        // todayAvailable its value.
        val data = if (dailyExpense.sign <= 0 && freeMoney.sign <= 0) {
            PieChartRenderer.Data(
                dailyExpense.copy(sum = Decimal.zero),
                todayAvailable.copy(sum = Decimal.zero)
            )
        } else {
            PieChartRenderer.Data(
                dailyExpense,
                todayAvailable
            )
        }
        PieChartRenderer(binding.dayPie, data).startAnimation(animated)

        // Cumulative budgets show the signed accumulated amount in the income colour; other
        // methods show a fixed label in the secondary text colour.
        if (vo.calculationMethod == SmartBudgetCalculationMethod.CUMULATIVE) {
            binding.accumulatedText.text = vo.accumulated.format(SignDisplay.EXCEPT_ZERO)
            binding.accumulatedText.setTextColor(ColorStateList.valueOf(incomeColor))
            binding.expandAccumulatedIcon.imageTintList =
                ColorStateList.valueOf(incomeColor)
        } else {
            binding.accumulatedText.text = context.getString(R.string.smartBudgetSettings_methodCalculated)
            binding.accumulatedText.setTextColor(ColorStateList.valueOf(secondaryTextColor))
            binding.expandAccumulatedIcon.imageTintList =
                ColorStateList.valueOf(secondaryTextColor)
        }
    }

    fun setOnActionClickListener(action: (() -> Unit)?) {
        // A null action still installs a click listener, one that does nothing.
        binding.accumulatedLayout.setOnClickListener {
            action?.invoke()
        }
    }

    companion object {
        fun create(parent: ViewGroup): DayBudgetView {
            return DayBudgetView(parent)
        }
    }

}
