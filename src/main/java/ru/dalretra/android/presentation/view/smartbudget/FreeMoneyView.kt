/*
 * Shows the free-money section with a collapsible details panel, using the same toggle as the
 * expenses section. The view starts expanded. Each title click flips the flag, animates the
 * details, rotates the arrow and switches the total between gray and black. bind sets the title
 * from the sign of free money, then shows the absolute free amount, the daily budget and the
 * accumulated amount, and it leaves the expanded state as it is.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_smartbudget_freemoney.view.*
import ru.dalretra.android.R
import ru.dalretra.android.support.AmountFormatting
import ru.dalretra.android.support.ViewTransitions
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.domain.interactor.smartbudget.Budget

class FreeMoneyView : LinearLayout {

    private val grayTextColor = ContextCompat.getColor(context, R.color.gray_text)
    private val blackTextColor = ContextCompat.getColor(context, R.color.black_text)
    /**
     * Starts true, so the first title click collapses the details and turns the arrow back to 0
     * degrees.
     */
    private var expanded = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_smartbudget_freemoney, this, true)
        orientation = VERTICAL
        view.viewTitle.setOnClickListener {
            // The flag flips before the branch, so the expanded branch runs when the details were
            // collapsed.
            expanded = !expanded
            when {
                expanded -> {
                    ViewTransitions.expand(viewDetails)
                    ivExpand
                        .animate()
                        .rotation(180f)
                        .start()
                    tvTotal.setTextColor(grayTextColor)
                }

                else -> {
                    // When collapsed, the total is drawn in black because it is the only figure
                    // left visible.
                    ViewTransitions.collapse(viewDetails)
                    ivExpand
                        .animate()
                        .rotation(0f)
                        .start()
                    tvTotal.setTextColor(blackTextColor)
                }
            }
        }
    }

    fun bind(budget: Budget) {
        when {
            // Zero free money falls through to the positive title.
            budget.freeMoney.signum() < 0 -> {
                tvTitle.text = resources.getString(R.string.smartBudget_freeMoneyNegative)
            }
            else -> {
                tvTitle.text = resources.getString(R.string.smartBudget_freeMoneyPositive)
            }
        }
        // The sign is conveyed by the title, so the value is shown without it
        budget.freeMoney.let {
            // Example: free money of -300 is shown as 300 under the negative title.
            tvTotal.text = Amount(it.sum.abs(), it.instrument)
                .formatRounded(customFormat = AmountFormatting.amountFormat())
        }
        tvToday.text = budget.dailyBudget.formatRounded(customFormat = AmountFormatting.amountFormat())
        // Unlike the forecast view, this view shows the accumulated amount even when it is zero or
        // negative.
        tvAccumulated.text = budget.accumulated.formatRounded(customFormat = AmountFormatting.amountFormat())
    }
}
