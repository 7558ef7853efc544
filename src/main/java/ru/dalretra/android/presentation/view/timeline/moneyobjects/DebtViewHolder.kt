/*
 * Fills one timeline row for a debt item and forwards taps on that row to a
 * NotificationActionListener. create inflates the row layout. bind copies the payee, account,
 * signed sum, comment, QR-code presence, balance and reviewed state into the child views cached at
 * construction. setActionHandler wires the click and long-click. bind stores the item in data, and
 * the click handlers read it later, so a tap that arrives before the first bind throws on the
 * lateinit access.
 */
package ru.dalretra.android.presentation.view.timeline.moneyobjects

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.NotificationActionHolder
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.presentation.view.timeline.formatTitle
import ru.dalretra.android.presentation.view.timeline.showCommentImage
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.DebtType
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineDebtItem
import ru.dalretra.mobile.platform.SignDisplay

class DebtViewHolder(itemView: View) : TimelineViewHolder(itemView), NotificationActionHolder {
    private val textLabel = itemView.findViewById<TextView>(R.id.text_label)
    private val imageView = itemView.findViewById<ImageView>(R.id.image_view)
    private val accountLabel = itemView.findViewById<TextView>(R.id.account_label)
    private val sumLabel = itemView.findViewById<TextView>(R.id.sum_label)
    private val payeeLabel = itemView.findViewById<TextView>(R.id.payee_label)
    private val commentContainer = itemView.findViewById<View>(R.id.comment_container)
    private val commentLabel = itemView.findViewById<TextView>(R.id.comment_label)
    private val qrCodeView = itemView.findViewById<View>(R.id.qr_code_view)
    private val accountBalanceLabel = itemView.findViewById<TextView>(R.id.account_balance_label)
    /**
     * Replaced on each bind; the click handlers read only its id.
     */
    private lateinit var data: TimelineDebtItem

    override fun bind(item: TimelineRowBuilder) {
        // The cast throws ClassCastException if this holder is given any other row type.
        data = item as TimelineDebtItem
        // For debts the payee is shown as the title instead, so the separate payee line is always
        // hidden.
        payeeLabel.visibility = GONE
        textLabel.text = formatTitle(data.payee.toString())
        setIconForType(data.debtType)
        accountLabel.text = data.account.toString()

        // EXCEPT_ZERO signs nonzero sums only, e.g. a plus on 500 and no sign on 0; whether the
        // currency appears follows showCurrencies.
        sumLabel.text = data.sum.format(
                signDisplay = SignDisplay.EXCEPT_ZERO,
                locale = ZenUtils.getPlatformLocale(),
                showCurrency = showCurrencies
        )
        // Positive sums are green, and zero or negative sums use the primary text colour; both
        // branches set a colour so none is left over from an earlier bind.
        if (data.sum.signum() > 0) {
            sumLabel.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
        } else {
            sumLabel.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_primary))
        }

        // Cleared on every bind before the comment is shown, so the comment area does not take
        // taps meant for the whole row.
        commentContainer.isClickable = false
        // A null comment and an empty comment both hide the container.
        if (data.comment.isNullOrEmpty()) {
            commentContainer.visibility = GONE
        } else {
            commentContainer.showCommentImage()

            commentLabel.text = data.comment
            commentContainer.visibility = VISIBLE
        }

        // Only the presence of a QR code matters here; its content is not shown.
        qrCodeView.visibility = if (data.qrCode != null) VISIBLE else GONE

        // The balance is formatted with the platform locale but without the sign and currency
        // options passed for the sum.
        if (data.accountBalance != null) {
            accountBalanceLabel.text = data.accountBalance!!.format(
                    locale = ZenUtils.getPlatformLocale()
            )
            accountBalanceLabel.visibility = VISIBLE
        } else {
            accountBalanceLabel.visibility = GONE
        }
        // Reviewed rows get the selected state, and unreviewed rows clear it.
        itemView.isSelected = data.reviewed
    }

    /**
     * Both listeners capture this holder rather than an item, so they report whichever item was
     * bound most recently.
     */
    override fun setActionHandler(listener: NotificationActionListener) {
        itemView.setOnClickListener { v -> onItemClick(listener, this, v) }
        itemView.setOnLongClickListener { v ->
            onItemLongClick(listener, this, v)
            // Returning true consumes the long press, so it is not also delivered as a click.
            true
        }
    }

    private fun onItemClick(listener: NotificationActionListener, holder: DebtViewHolder, view: View) {
        listener.onTitleClick(holder.data.id)
    }

    private fun onItemLongClick(listener: NotificationActionListener, holder: DebtViewHolder, view: View) {
        listener.onDateClick(holder.data.id)
    }

    /**
     * Only LOAN and DEBT set an icon; for null or any other type, the image keeps the drawable it
     * already had.
     */
    private fun setIconForType(type: DebtType?) {
        if (DebtType.LOAN == type) {
            imageView.setImageResource(R.drawable.outcome_timeline)
        } else if (DebtType.DEBT == type) {
            imageView.setImageResource(R.drawable.income_timeline)
        }
    }

    companion object {
        /**
         * Inflates with parent for layout params but with attachToRoot false, leaving the
         * attachment to the caller.
         */
        fun create(parent: ViewGroup): DebtViewHolder {
            return DebtViewHolder(inflateView(parent))
        }

        private fun inflateView(parent: ViewGroup): View {
            return LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.transaction_list_item, parent, false)
        }
    }
}
