/*
 * Shows one planned transfer in the timeline: the outgoing and incoming accounts with their sums,
 * an optional comment, a forecast marker and a reviewed state. Factory.create inflates the row and
 * wraps it. bind fills the views from a TimelinePlannedTransferItem and keeps it in data, and
 * setActionHandler routes clicks and long presses to the listener. The handlers read data only
 * when tapped, so bind must run before the first tap.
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
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransferItem
import ru.dalretra.mobile.platform.SignDisplay

class ReminderTransferViewHolder(itemView: View) :
    TimelineViewHolder(itemView), NotificationActionHolder {
    private val incomeLabel: TextView = itemView.findViewById(R.id.income_label)
    private val incomeAccountLabel: TextView = itemView.findViewById(R.id.income_account_label)
    private val outcomeLabel: TextView = itemView.findViewById(R.id.outcome_label)
    private val outcomeAccountLabel: TextView = itemView.findViewById(R.id.outcome_account_label)
    private val commentContainer: View = itemView.findViewById(R.id.comment_container)
    private val predictionContainer: View = itemView.findViewById(R.id.prediction_container)
    private val commentLabel: TextView = itemView.findViewById(R.id.comment_label)
    /**
     * Replaced on every bind; a tap before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: TimelinePlannedTransferItem

    private fun onItemClick(listener: NotificationActionListener, holder: ReminderTransferViewHolder, view: View) {
        listener.onAmountClick(holder.data.id)
    }

    private fun onItemLongClick(listener: NotificationActionListener, holder: ReminderTransferViewHolder, view: View): Boolean {
        listener.onSubtitleClick(holder.data.id)
        // True marks the long press as handled, so no plain click fires for the same touch.
        return true
    }

    override fun bind(item: TimelineRowBuilder) {
        // Throws ClassCastException if given any other row type.
        this.data = item as TimelinePlannedTransferItem
        outcomeAccountLabel.text = this.data.outcomeAccount.toString()
        incomeAccountLabel.text = this.data.incomeAccount.toString()
        // Same value and currency on both sides: only the income sum is shown
        if (this.data.income.sum == this.data.outcome.sum
            && this.data.income.instrument == this.data.outcome.instrument) {
            outcomeLabel.visibility = View.GONE
            // Formatted without a sign option, unlike both sums in the other branch.
            incomeLabel.text = this.data.income.format(locale = ZenUtils.getPlatformLocale())
        } else {
            // Must be set back to VISIBLE because a reused holder may have hidden it. For example,
            // 100 out in one instrument and 1 in in another shows both labels.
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
        // Reset on each bind, before bindCommentContainer can run, so a row whose comment is
        // hidden keeps no clickable state from an earlier item.
        commentContainer.isClickable = false
        // Null and the empty string hide the comment; a comment made only of spaces is still
        // shown.
        if (this.data.comment.isNullOrEmpty().not()) {
            bindCommentContainer(commentContainer)
            commentLabel.text = this.data.comment
            commentContainer.visibility = View.VISIBLE
        } else {
            commentContainer.visibility = View.GONE
        }
        itemView.isSelected = this.data.isReviewed
        if (this.data.isForecast) {
            predictionContainer.visibility = View.VISIBLE
        } else {
            predictionContainer.visibility = View.GONE
        }
    }

    override fun setActionHandler(listener: NotificationActionListener) {
        // The lambdas capture the holder, not the item, so after a rebind a tap reports the newly
        // bound id.
        itemView.setOnClickListener { view -> onItemClick(listener, this, view) }
        itemView.setOnLongClickListener { view -> onItemLongClick(listener, this, view) }
    }

    companion object Factory {
        fun create(parent: ViewGroup): ReminderTransferViewHolder = ReminderTransferViewHolder(inflateView(parent))
        private fun inflateView(group: ViewGroup): View {
            val inflater = LayoutInflater.from(group.context)
            return inflater.inflate(R.layout.reminder_list_item_transfer, group, false)
        }
    }
}
