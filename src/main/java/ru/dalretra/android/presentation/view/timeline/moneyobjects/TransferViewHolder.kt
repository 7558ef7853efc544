/*
 * Shows one transfer transaction row: the outgoing and incoming accounts with their sums, an
 * optional comment, a QR code marker and a reviewed state. Factory.create inflates the row. bind
 * fills the views from a TransactionTransferItem and keeps it in data. setActionHandler sends taps
 * to the listener as a title click and long presses as a date click. Unlike the reminder rows, it
 * has no forecast marker, and its handlers read data when tapped, so bind must come before the
 * first tap.
 */
package ru.dalretra.android.presentation.view.timeline.moneyobjects

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.NotificationActionHolder
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.presentation.view.timeline.bindCommentContainer
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.SignDisplay

class TransferViewHolder(itemView: View) :
    TimelineViewHolder(itemView), NotificationActionHolder {
    private val incomeLabel: TextView = itemView.findViewById(R.id.income_label)
    private val incomeAccountLabel: TextView = itemView.findViewById(R.id.income_account_label)
    private val outcomeLabel: TextView = itemView.findViewById(R.id.outcome_label)
    private val outcomeAccountLabel: TextView = itemView.findViewById(R.id.outcome_account_label)
    private val commentContainer: View = itemView.findViewById(R.id.comment_container)
    private val commentLabel: TextView = itemView.findViewById(R.id.comment_label)
    private val qrCodeView: View = itemView.findViewById(R.id.qr_code_view)
    /**
     * Replaced on every bind; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var data: TransactionTransferItem

    private fun onItemClick(listener: NotificationActionListener, holder: TransferViewHolder, view: View) {
        listener.onTitleClick(holder.data.id)
    }

    private fun onItemLongClick(listener: NotificationActionListener, holder: TransferViewHolder, view: View): Boolean {
        listener.onDateClick(holder.data.id)
        // True consumes the long press, so the click handler does not fire for the same touch.
        return true
    }

    override fun bind(item: TimelineRowBuilder) {
        this.data = item as TransactionTransferItem
        outcomeAccountLabel.text = this.data.outcomeAccount.toString()
        incomeAccountLabel.text = this.data.incomeAccount.toString()
        // Same value and currency on both sides: only the income sum is shown
        if (this.data.income.sum == this.data.outcome.sum
            && this.data.income.instrument == this.data.outcome.instrument) {
            outcomeLabel.visibility = View.GONE
            // Only this branch omits the sign option. For example, 50 out and 50 in in the same
            // instrument gives one label with format's default sign display.
            incomeLabel.text = this.data.income.format(locale = ZenUtils.getPlatformLocale())
        } else {
            // Set back to VISIBLE because an earlier equal-sided transfer on this holder may have
            // hidden it.
            outcomeLabel.visibility = View.VISIBLE
            outcomeLabel.text = this.data.outcome.format(
                    signDisplay = SignDisplay.EXCEPT_ZERO,
                    locale = ZenUtils.getPlatformLocale()
            )
            incomeLabel.text = this.data.income.format(
                    signDisplay = SignDisplay.EXCEPT_ZERO,
                    locale = ZenUtils.getPlatformLocale()
            )
        }
        // Reset before bindCommentContainer can run, so a row with no comment keeps no
        // clickability from an earlier item.
        commentContainer.isClickable = false
        // Null or empty hides the comment; whitespace alone still shows it.
        if (this.data.comment.isNullOrEmpty().not()) {
            bindCommentContainer(commentContainer)
            commentLabel.text = this.data.comment
            commentContainer.visibility = View.VISIBLE
        } else {
            commentContainer.visibility = View.GONE
        }
        // Only presence is checked: any non-null qrCode shows the marker, whatever its content.
        qrCodeView.visibility = if (this.data.qrCode != null) View.VISIBLE else View.GONE

        itemView.isSelected = this.data.isReviewed
    }

    override fun setActionHandler(listener: NotificationActionListener) {
        itemView.setOnClickListener { view -> onItemClick(listener, this, view) }
        itemView.setOnLongClickListener { view -> onItemLongClick(listener, this, view) }
    }

    companion object Factory {
        fun create(parent: ViewGroup): TransferViewHolder = TransferViewHolder(inflateView(parent))
        private fun inflateView(group: ViewGroup): View {
            val inflater = LayoutInflater.from(group.context)
            return inflater.inflate(R.layout.transaction_list_item_transfer, group, false)
        }
    }
}
