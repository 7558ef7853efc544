/*
 * Builds the header for a transfer: the sent amount, the date, a title chosen from the two account
 * types and, when present, the original amount. It then replaces the container's contents with
 * itself at full width, all from the constructor.
 */
package ru.dalretra.android.presentation.view.transaction

import android.text.format.DateUtils
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding2.TransferDetailsHeaderBinding
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.transaction.TransactionDetails
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.SignDisplay
import app.ui.graphics.formatSpannedAmount

class TransferSummaryView(
    container: ViewGroup,
    data: TransactionDetails,
) : ConstraintLayout(container.context) {

    /**
     * This is declared before the init block, so it is inflated before bindTransfer runs.
     */
    private val binding = TransferDetailsHeaderBinding.inflate(LayoutInflater.from(context), this)

    init {
        bindTransfer(data)
        attachTo(container)
    }

    private fun attachTo(parent: ViewGroup) {
        parent.removeAllViews()
        parent.addView(this)
        // The params exist only after addView fills in defaults, and reassigning them makes the
        // width change take effect.
        val params = layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams = params
    }

    private fun bindTransfer(data: TransactionDetails) {
        with(binding) {
            tvOutcome.text = formatAmount(data.sum)
            tvDate.text = DateUtils.formatDateTime(context, data.date.timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
            // Branches are checked in order and the first match wins. For example, a CASH account
            // sending to a DEPOSIT account gets the to-deposit title rather than from-cash, and
            // two accounts of the same type always get the generic title.
            tvTagTitle.text = when {
                data.account.type == data.corrAccount?.type -> context.getString(R.string.timeline_transferItem_title_accounts)
                data.corrAccount?.type == Account.Type.DEPOSIT -> context.getString(R.string.timeline_transferItem_title_toDeposit)
                data.corrAccount?.type == Account.Type.LOAN -> context.getString(R.string.timeline_transferItem_title_toLoan)
                data.account.type == Account.Type.CASH -> context.getString(R.string.timeline_transferItem_title_fromCash)
                data.corrAccount?.type == Account.Type.CASH -> context.getString(R.string.timeline_transferItem_title_toCash)
                else -> context.getString(R.string.timeline_transferItem_title_accounts)
            }
            // The arrow and the second amount appear only when an original sum exists; otherwise
            // GONE removes the space they would take.
            if (data.originalSum != null) {
                ivArrow.visibility = View.VISIBLE
                tvIncome.visibility = View.VISIBLE
                tvIncome.text = formatAmount(data.originalSum!!)
            } else {
                ivArrow.visibility = View.GONE
                tvIncome.visibility = View.GONE
            }
        }
    }

    /**
     * Amounts are shown without a sign, with the style span applied to their main part.
     */
    private fun formatAmount(amount: Amount<*>) = amount.formatSpannedAmount(
        mainPartSpans = listOf(
            TextAppearanceSpan(context, R.style.Prediction_Text_FreeSumCurrency)
        ),
        sign = SignDisplay.NEVER,
    )
}
