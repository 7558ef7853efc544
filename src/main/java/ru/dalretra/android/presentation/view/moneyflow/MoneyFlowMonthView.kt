/*
 * Fills a summary card for one period from MoneyFlowData: an icon and tint chosen by result type,
 * the formatted result amount, and a caption that joins the result label with the period name.
 */
package ru.dalretra.android.presentation.view.moneyflow

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData
import ru.dalretra.mobile.domain.interactor.moneyflow.MoneyFlowData.ResultType
import app.binding2.MoneyFlowMonthBinding
import ru.dalretra.mobile.platform.toDate

/**
 * Сводная информация о движении средств по месяцу
 */
class MoneyFlowMonthView(context: Context, set: AttributeSet?) :
    ConstraintLayout(context, set) {

    private val binding: MoneyFlowMonthBinding = MoneyFlowMonthBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    init {
        binding.root.setBackgroundResource(R.drawable.background_free_money_summary)
    }

    fun setData(data: MoneyFlowData) {
        val locale = ZenUtils.getPlatformLocale()
        // Result types other than the three listed keep the icon and tint from the previous
        // setData call, or none on the first call.
        when (data.resultType) {
            ResultType.RESIDUE -> {
                binding.ivDiffIcon.setImageResource(R.drawable.ic_smiling_face)
                binding.ivDiffIcon.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#3350BC75"))
            }
            ResultType.OVERSPENDING -> {
                binding.ivDiffIcon.setImageResource(R.drawable.ic_sad_face)
                binding.ivDiffIcon.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#33EC433D"))
            }
            ResultType.NO_DATA -> {
                binding.ivDiffIcon.setImageResource(R.drawable.ic_sleep_face)
                binding.ivDiffIcon.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.background_underline))
            }
            else -> {
            }
        }
        binding.tvDiffAmount.text = data.result.format(locale = locale)
        // Only OVERSPENDING gets the overspending label; NO_DATA and all other types are captioned
        // as residue. A period whose start day is 1 is named by month and year, where LLLL gives
        // the standalone month form. Any other start day uses the period_from string with day and
        // month; for example, a start on the 10th formats as "10" followed by the month name. The
        // first letter of the chosen text is then title-cased.
        binding.tvDiffDescription.text = "${
            if (data.resultType == ResultType.OVERSPENDING) {
                context.getString(R.string.moneyFlow_resultOverspending)
            } else {
                context.getString(R.string.moneyFlow_resultResidue)
            }
        } • ${
            (if (data.period.day == 1) {
                SimpleDateFormat("LLLL yyyy").format(data.period.startDate.toDate())
            } else {
                context.getString(R.string.period_from, SimpleDateFormat("d MMMM").format(data.period.startDate.toDate()))
            }).replaceFirstChar { it.titlecase() }
        }"
    }
}
