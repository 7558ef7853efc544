/*
 * Builds a transaction header showing the signed sum, the date, a direction icon and a fixed debt
 * title. It then puts itself into the container as its only child, stretched to full width. The
 * constructor binds the data before attaching, so the views are already filled when the header is
 * added.
 */
package ru.dalretra.android.presentation.view.transaction

import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding2.DebtDetailsHeaderBinding
import app.ui.graphics.formatSpannedAmount
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import ru.dalretra.mobile.domain.model.entity.MoneyObject
import ru.dalretra.mobile.platform.SignDisplay

class DebtHeaderView(container: ViewGroup, data: TransactionDetails): ConstraintLayout(container.context) {

    private val binding = DebtDetailsHeaderBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.bindDebt(data)
        container.attachToContainer()
    }

    private fun ViewGroup.attachToContainer() {
        removeAllViews()
        addView(this@DebtHeaderView)
        // addView has just assigned the container's default params, so layoutParams is non-null
        // here; only the width is forced to MATCH_PARENT.
        this@DebtHeaderView.layoutParams = this@DebtHeaderView.layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    private fun DebtDetailsHeaderBinding.bindDebt(transaction: TransactionDetails) {
        // Only DEBT is green, and every other type falls back to the primary text color. The same
        // color goes into the amount span and onto the whole TextView.
        val sumColor = when (transaction.type) {
            MoneyObject.Type.DEBT -> ContextCompat.getColor(context, R.color.green)
            else -> ContextCompat.getColor(context, R.color.text_primary)
        }
        sumText.text = transaction.sum.formatAmount(sumColor)
        sumText.setTextColor(sumColor)
        // Shows the date with the year and an abbreviated month, and no time of day.
        dateText.text = DateUtils.formatDateTime(context, transaction.date.timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
        // The icon follows the same split as the color: DEBT shows the income icon, and any other
        // type shows the outcome icon.
        if (transaction.type == MoneyObject.Type.DEBT) {
            iconImage.setImageResource(R.drawable.income_timeline)
        } else {
            iconImage.setImageResource(R.drawable.outcome_timeline)
        }
        // The title is a fixed string resource whatever the transaction data holds.
        tagTitleText.text = context.getString(R.string.timeline_debtItem_title)
    }

    /**
     * Passes EXCEPT_ZERO as the sign option and gives the main part both the text appearance and
     * the chosen color.
     */
    private fun Amount<*>.formatAmount(color: Int): SpannableString = formatSpannedAmount(
            sign = SignDisplay.EXCEPT_ZERO,
            mainPartSpans = listOf(
                    TextAppearanceSpan(context, R.style.Prediction_Text_FreeSumCurrency),
                    ForegroundColorSpan(color)
            )
    )
}
