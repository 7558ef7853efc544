/*
 * Binds a planned-transaction timeline row to the reminder list item layout and routes its clicks
 * to a NotificationActionListener. create inflates the row and builds the holder, and the view
 * fields are looked up once when it is built. bind stores the item in data and then fills each
 * view. The click handlers set in setActionHandler read data only when a click happens, so bind
 * must run before any click and later binds change which id is reported.
 */
package ru.dalretra.android.presentation.view.timeline.moneyobjects

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import amount.Amount
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.NotificationActionHolder
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.presentation.view.timeline.formatPayee
import ru.dalretra.android.presentation.view.timeline.iconBackgroundColor
import ru.dalretra.android.presentation.view.timeline.iconColor
import ru.dalretra.android.presentation.view.timeline.payeeIcon
import ru.dalretra.android.presentation.view.timeline.setupCommentContainer
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelinePlannedTransactionItem
import ru.dalretra.mobile.platform.SignDisplay

class PlannedTransactionViewHolder(itemView: View) :
    TimelineViewHolder(itemView), NotificationActionHolder {

    companion object {
        /**
         * The layout is inflated with the parent's context, but attachToRoot is false, so the
         * RecyclerView can add the view itself.
         */
        fun create(parent: ViewGroup): PlannedTransactionViewHolder = PlannedTransactionViewHolder(inflateView(parent))

        private fun inflateView(group: ViewGroup): View {
            return LayoutInflater.from(group.context).inflate(R.layout.reminder_list_item, group, false)
        }

        /**
         * Reports the id of whatever item is bound at click time, not the one bound when the
         * listener was set.
         */
        private fun handleClick(listener: NotificationActionListener, holder: PlannedTransactionViewHolder, view: View) {
            listener.onAmountClick(holder.data.id)
        }

        /**
         * Returning true consumes the long press, so the normal click does not also fire.
         */
        private fun handleLongClick(listener: NotificationActionListener, holder: PlannedTransactionViewHolder, view: View) : Boolean {
            listener.onSubtitleClick(holder.data.id)
            return true
        }
    }

    /**
     * lateinit: reading it before the first bind, for example from an early click, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: TimelinePlannedTransactionItem

    override fun bind(item: TimelineRowBuilder) {
        // Any other row type fails here with ClassCastException, so the adapter must only bind
        // matching items.
        data = item as TimelinePlannedTransactionItem
        // Tag titles are joined with ", ", so tags A and B show as "A, B". Only null tags fall
        // back to the no-category text, while an empty list gives an empty label.
        val tagText = data.tags?.joinToString { it.title } ?: ZenUtils.getString(R.string.tag_noCategory)

        // Only the first tag picks the icon, and with no tags both arguments are null.
        updateIcon(data.tags?.firstOrNull()?.parentName, data.tags?.firstOrNull()?.name)

        accountLabel.text = data.account.toString()
        sumLabel.text = Amount.format(
            data.sum,
            signDisplay = SignDisplay.EXCEPT_ZERO,
            locale = ZenUtils.getPlatformLocale(),
            showCurrency = showCurrencies
        )
        textLabel.text = tagText
        // Visibility is checked on the payee title, but the shown text comes from the payee's
        // toString.
        if (data.payee?.title.isNullOrEmpty())
            payeeLabel.visibility = View.GONE
        else {
            payeeLabel.text = formatPayee(data.payee.toString())
            payeeLabel.visibility = View.VISIBLE
            payeeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(payeeIcon(), null, null, null)
        }
        // Both branches set visibility, so a recycled view never keeps the previous row's comment
        // or payee state.
        commentContainer.isClickable = false
        if (data.comment.isNullOrEmpty()) commentContainer.visibility = View.GONE
        else {
            setupCommentContainer(commentContainer)
            commentLabel.text = data.comment
            commentContainer.visibility = View.VISIBLE
        }
        // Reviewed rows are shown through the view's selected state.
        itemView.isSelected = data.isReviewed

        if(data.isForecast)
            predictionContainer.visibility = View.VISIBLE
        else
            predictionContainer.visibility = View.GONE

    }

    override fun setActionHandler(listener: NotificationActionListener) {
        itemView.setOnClickListener {
            handleClick(listener, this, it)
        }
        itemView.setOnLongClickListener {
            handleLongClick(listener, this, it)
        }
    }

    private val textLabel: TextView = itemView.findViewById(R.id.text_label)
    private val imageView: ImageView = itemView.findViewById(R.id.image_view)
    private val accountLabel: TextView = itemView.findViewById(R.id.account_label)
    private val sumLabel: TextView = itemView.findViewById(R.id.sum_label)
    private val payeeLabel: TextView = itemView.findViewById(R.id.payee_label)
    private val commentContainer: View = itemView.findViewById(R.id.comment_container)
    private val predictionContainer: View = itemView.findViewById(R.id.prediction_container)
    private val commentLabel: TextView = itemView.findViewById(R.id.comment_label)

    /**
     * Tints the icon background, then draws the category icon at 20dp with iconColor and a 2dp
     * argument, both converted to pixels.
     */
    private fun updateIcon(parentTagTitle: String?, tagTitle: String?) {
        imageView.backgroundTintList = ColorStateList.valueOf(iconBackgroundColor())
        val context = itemView.context
        imageView.setImageDrawable(
            CategoryIcons.categoryIcon(
                context,
                parentTagTitle,
                tagTitle,
                ZenUtils.dpToPx(20f),
                iconColor(),
                ZenUtils.dpToPx(2f)
            )
        )
    }
}
