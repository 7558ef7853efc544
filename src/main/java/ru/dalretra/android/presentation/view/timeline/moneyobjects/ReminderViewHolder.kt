/*
 * Shows one planned debt row: a payee title, a loan or debt icon, the account, the sum, an
 * optional comment, a forecast marker and a reviewed state. Factory.create inflates the row. bind
 * fills the views from a TimelinePlannedDebtItem and keeps it in data. setActionHandler sends taps
 * to the listener as an amount click and long presses as a subtitle click. Both handlers read data
 * at tap time, so they report the item bound last and need bind to have run first.
 */
package ru.dalretra.android.presentation.view.timeline.moneyobjects

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.NotificationActionHolder
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.presentation.view.timeline.bindCommentContainer
import ru.dalretra.android.presentation.view.timeline.formatTitle
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedDebtItem
import ru.dalretra.mobile.platform.SignDisplay

class ReminderViewHolder(itemView: View) :
    TimelineViewHolder(itemView), NotificationActionHolder {
    private val titleLabel: TextView = itemView.findViewById(R.id.text_label)
    private val iconView: ImageView = itemView.findViewById(R.id.image_view)
    private val accountLabel: TextView = itemView.findViewById(R.id.account_label)
    private val sumLabel: TextView = itemView.findViewById(R.id.sum_label)
    private val payeeLabel: TextView = itemView.findViewById(R.id.payee_label)
    private val commentContainer: View = itemView.findViewById(R.id.comment_container)
    private val predictionContainer: View = itemView.findViewById(R.id.prediction_container)
    private val commentLabel: TextView = itemView.findViewById(R.id.comment_label)
    /**
     * Throws UninitializedPropertyAccessException if it is read before the first bind, for example
     * by a tap.
     */
    private lateinit var data: TimelinePlannedDebtItem
    private fun onItemClick(listener: NotificationActionListener, holder: ReminderViewHolder, view: View) {
        listener.onAmountClick(holder.data.id)
    }

    private fun onItemLongClick(listener: NotificationActionListener, holder: ReminderViewHolder, view: View): Boolean {
        listener.onSubtitleClick(holder.data.id)
        // Consumes the long press, so no plain click follows it.
        return true
    }

    /**
     * LOAN gets the outcome icon and DEBT the income one; any other type leaves the image from the
     * previous bind.
     */
    private fun setDebtIcon(type: DebtType) {
        if (type == DebtType.LOAN) {
            iconView.setImageResource(R.drawable.outcome_dis_timeline)
        } else if (type == DebtType.DEBT) {
            iconView.setImageResource(R.drawable.income_dis_timeline)
        }
    }

    override fun bind(item: TimelineRowBuilder) {
        // Throws ClassCastException for any other row type.
        this.data = item as TimelinePlannedDebtItem
        // The payee goes into the title instead, so this label is hidden on every bind.
        payeeLabel.visibility = View.GONE
        titleLabel.text = formatTitle(this.data.payee.toString())
        setDebtIcon(this.data.debtType)
        accountLabel.text = this.data.account.toString()
        // Unlike the transfer rows, this single sum is always given EXCEPT_ZERO and the
        // showCurrencies setting.
        sumLabel.text = this.data.sum.format(
                signDisplay = SignDisplay.EXCEPT_ZERO,
                locale = ZenUtils.getPlatformLocale(),
                showCurrency = showCurrencies
        )
        // Reset before bindCommentContainer can run, so a hidden comment never keeps clickability
        // from an earlier item.
        commentContainer.isClickable = false
        // A null or empty comment hides the container; a comment made only of spaces is still
        // shown.
        if (this.data.comment.isNullOrEmpty().not()) {
            bindCommentContainer(commentContainer)
            commentLabel.text = this.data.comment
            commentContainer.visibility = View.VISIBLE
        } else {
            commentContainer.visibility = View.GONE
        }
        // Set on each bind, along with the forecast container below, because the holder is reused
        // for other items.
        itemView.isSelected = this.data.isReviewed
        if (this.data.isForecast) {
            predictionContainer.visibility = View.VISIBLE
        } else {
            predictionContainer.visibility = View.GONE
        }
    }

    override fun setActionHandler(listener: NotificationActionListener) {
        itemView.setOnClickListener { view -> onItemClick(listener, this, view) }
        itemView.setOnLongClickListener { view -> onItemLongClick(listener, this, view) }
    }

    companion object Factory {
        fun create(parent: ViewGroup): ReminderViewHolder = ReminderViewHolder(inflateView(parent))
        private fun inflateView(group: ViewGroup): View {
            val inflater = LayoutInflater.from(group.context)
            return inflater.inflate(R.layout.reminder_list_item, group, false)
        }
    }
}
