/*
 * Fills the shared transaction row for two kinds of timeline item: a categorized operation and a
 * transfer between two accounts. bind dispatches on the item's runtime type and ignores any other
 * type, leaving the views and data from the previous bind. bindTransaction derives the title, icon
 * colour and red no-tag indicator from the tags. bindTransfer picks the side, amount and wording
 * from the sign of the transfer amount. Both branches store the item in data for the click
 * handlers and reset the visibility of the optional payee, comment, QR and balance views. The
 * indicator drawable and its padding are built lazily, once per holder.
 */
package ru.dalretra.android.presentation.view.timeline.moneyobjects

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.ui.graphics.CategoryIcons
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.NotificationActionHolder
import ru.dalretra.android.presentation.view.timeline.NotificationActionListener
import ru.dalretra.android.presentation.view.timeline.TimelineViewHolder
import ru.dalretra.android.presentation.view.timeline.formatTitle
import ru.dalretra.android.presentation.view.timeline.imageBackgroundColor
import ru.dalretra.android.presentation.view.timeline.payeeIcon
import ru.dalretra.android.presentation.view.timeline.showCommentImage
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.service.transactions.model.TimelineRowBuilder
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.OperationMoneyObjects
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TimelineTransaction
import ru.dalretra.mobile.domain.service.transactions.moneyobjects.TransactionTransferItem
import ru.dalretra.mobile.platform.SignDisplay

class TransactionViewHolder(itemView: View) : TimelineViewHolder(itemView),
    NotificationActionHolder {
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
     * Built on first use and reused for every later bind; it is null if the vector cannot be
     * loaded, and a null start drawable simply shows nothing.
     */
    private val indicator: VectorDrawableCompat? by lazy {
        VectorDrawableCompat.create(
            itemView.resources,
            R.drawable.ic_indicator_red,
            itemView.context.theme
        )
    }

    /**
     * 6 dp converted to pixels once; used as the gap between the indicator and the title text.
     */
    private val indicatorPadding: Int by lazy { ZenUtils.dpToPx(6f) }

    /**
     * Typed as TimelineTransaction so both the operation branch and the transfer branch can store
     * their item here.
     */
    private lateinit var data: TimelineTransaction

    override fun bind(item: TimelineRowBuilder) {
        when (item) {
            is OperationMoneyObjects -> bindTransaction(item)
            is TransactionTransferItem -> bindTransfer(item)
        }
    }

    private fun bindTransaction(item: OperationMoneyObjects) {
        data = item

        val tags = item.tags
        // Tag titles are joined with the default ", " separator, so tags Food and Cafe give "Food,
        // Cafe". A null list falls back to the no-category string, while an empty list gives an
        // empty title.
        val tagTitle = tags?.joinToString(transform = { it.title }) ?: ZenUtils.getString(R.string.tag_noCategory)
        val firstTag = tags?.firstOrNull()
        // Only the first tag picks the icon and colour; with no tags, all three arguments are
        // null.
        bindIcon(firstTag?.parentName, firstTag?.sortOrder, firstTag?.name)

        accountLabel.text = item.account.toString()

        sumLabel.text = item.sum.format(
            signDisplay = SignDisplay.EXCEPT_ZERO,
            locale = ZenUtils.getPlatformLocale(),
            showCurrency = showCurrencies
        )
        // Both branches set a colour, so a green colour from a positive sum does not remain after
        // the row is bound to a negative one.
        if (item.sum.signum() > 0) {
            sumLabel.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
        } else {
            sumLabel.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_primary
                )
            )
        }
        textLabel.text = tagTitle

        // Runs after the title text is set, and replaces the title's start drawable.
        applyIndicator(item, textLabel)

        // A payee whose title is null or empty is hidden even when the payee object exists. The
        // visible text comes from payee.toString(), not from title.
        if (item.payee?.title.isNullOrEmpty()) {
            payeeLabel.visibility = View.GONE
        } else {
            payeeLabel.text = formatTitle(item.payee.toString())
            payeeLabel.visibility = View.VISIBLE
            // Puts the payee icon at the start of the payee line each time it is shown.
            payeeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(
                payeeIcon(),
                null,
                null,
                null
            )
        }

        // Cleared before the comment is shown, so the comment area does not take taps meant for
        // the row.
        commentContainer.isClickable = false
        if (item.comment.isNullOrEmpty()) {
            commentContainer.visibility = View.GONE
        } else {
            commentContainer.showCommentImage()

            commentLabel.text = item.comment
            commentContainer.visibility = View.VISIBLE
        }

        // The QR mark depends only on whether a code is present.
        qrCodeView.visibility = if (item.qrCode != null) View.VISIBLE else View.GONE

        if (data.accountBalance != null) {
            accountBalanceLabel.text = data.accountBalance!!.format(
                locale = ZenUtils.getPlatformLocale()
            )
            accountBalanceLabel.visibility = View.VISIBLE
        } else {
            accountBalanceLabel.visibility = View.GONE
        }
        // Reviewed rows are drawn in the selected state.
        itemView.isSelected = data.reviewed
    }

    private fun bindTransfer(item: TransactionTransferItem) {
        data = item
        val context = itemView.context
        // Always uses the neutral background and the transfer icon, overwriting any category
        // colour set by an earlier bindTransaction.
        imageView.backgroundTintList = ColorStateList.valueOf(imageBackgroundColor())
        imageView.setImageResource(R.drawable.ic_transfer2)

        val amount: Amount<*>
        // The sign of amount chooses the side. A positive amount shows the source account and
        // fromAmount; zero or a negative amount shows the destination and toAmount. A null amount
        // throws at the !!.
        if (item.amount!!.signum() > 0) {
            accountLabel.text = item.fromAccount.toString()
            amount = item.fromAmount
            // The wording follows the source account's type, while the name inserted is the
            // destination's title; e.g. a CASH source paying into an account titled X uses the
            // cash-transfer-from string with X.
            textLabel.text = if (item.fromAccount.type == Account.Type.CASH) {
                context.getString(R.string.transaction_cashTransferFrom, item.toAccount.title)
            } else if (item.fromAccount.type == Account.Type.DEPOSIT) {
                context.getString(R.string.transaction_depositTransferFrom, item.toAccount.title)
            } else {
                context.getString(R.string.transaction_transferFrom, item.toAccount.title)
            }
        } else {
            // Mirrors the branch above from the destination side, inserting the source account's
            // title into the string.
            accountLabel.text = item.toAccount.toString()
            amount = item.toAmount
            // On this side both the cash case and the deposit case check the destination account
            // type.
            textLabel.text = if (item.toAccount.type == Account.Type.CASH) {
                context.getString(R.string.transaction_transferToCash, item.fromAccount.title)
            } else if (item.toAccount.type == Account.Type.DEPOSIT) {
                context.getString(R.string.transaction_depositTransferTo, item.fromAccount.title)
            } else {
                context.getString(R.string.transaction_transferTo, item.fromAccount.title)
            }
        }

        // The displayed sum is the chosen side's own amount, so both its sign and its colour
        // follow that amount rather than item.amount.
        sumLabel.text = amount.format(
            signDisplay = SignDisplay.EXCEPT_ZERO,
            locale = ZenUtils.getPlatformLocale(),
            showCurrency = showCurrencies
        )
        if (amount.signum() > 0) {
            sumLabel.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
        } else {
            sumLabel.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.text_primary
                )
            )
        }

        // Removes any red indicator left on the title by an earlier bindTransaction.
        textLabel.clearCompoundDrawables()

        // Transfers never show a payee line.
        payeeLabel.visibility = View.GONE

        commentContainer.isClickable = false
        if (item.comment.isNullOrEmpty()) {
            commentContainer.visibility = View.GONE
        } else {
            commentContainer.showCommentImage()

            commentLabel.text = item.comment
            commentContainer.visibility = View.VISIBLE
        }

        // Transfers never show the QR mark, whatever the item holds.
        qrCodeView.visibility = View.GONE
        if (data.accountBalance != null) {
            accountBalanceLabel.text = data.accountBalance!!.format(
                locale = ZenUtils.getPlatformLocale()
            )
            accountBalanceLabel.visibility = View.VISIBLE
        } else {
            accountBalanceLabel.visibility = View.GONE
        }
        itemView.isSelected = data.reviewed
    }

    /**
     * Undoes setIndicatorDrawable completely by clearing all four relative drawables and resetting
     * the padding to 0.
     */
    private fun TextView.clearCompoundDrawables() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        compoundDrawablePadding = 0
    }

    override fun setActionHandler(listener: NotificationActionListener) {
        itemView.setOnClickListener { v -> onItemClick(listener, this, v) }
        // Returning true consumes the long press, so no click follows it.
        itemView.setOnLongClickListener { v -> onItemLongClick(listener, this, v); return@setOnLongClickListener true }
    }

    private fun onItemClick(
        listener: NotificationActionListener,
        holder: TransactionViewHolder,
        view: View
    ) {
        // Reports the bound item's id, which is read at tap time from data.
        listener.onTitleClick(holder.data.id)
    }

    private fun onItemLongClick(
        listener: NotificationActionListener,
        holder: TransactionViewHolder,
        view: View
    ) {
        listener.onDateClick(holder.data.id)
    }

    /**
     * With a sortOrder, the background takes the colour ZenUtils derives from that number and the
     * icon is tinted white. Without one, the neutral background and the icon_primary tint are
     * used. CategoryIcons receives the names together with 20 dp and 2 dp converted to pixels.
     */
    private fun bindIcon(parentName: String?, sortOrder: Int?, name: String?) {
        val colorInt: Int
        val iconTintColor: Int

        if (sortOrder != null) {
            colorInt = ZenUtils.getColorFromInteger(sortOrder)
            imageView.backgroundTintList = ColorStateList.valueOf(colorInt)
            iconTintColor = Color.WHITE
        } else {
            imageView.backgroundTintList = ColorStateList.valueOf(imageBackgroundColor())
            iconTintColor = ZenUtils.getResourceColor(R.color.icon_primary)
        }

        imageView.setImageDrawable(
            CategoryIcons.categoryIcon(
                itemView.context,
                parentName,
                name,
                ZenUtils.dpToPx(20f),
                iconTintColor,
                ZenUtils.dpToPx(2f)
            )
        )
    }

    /**
     * Places the indicator at the start edge of the title, which is the left in left-to-right
     * layouts, separated from the text by indicatorPadding.
     */
    private fun setIndicatorDrawable(view: TextView) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(this.indicator, null, null, null)
        view.compoundDrawablePadding = indicatorPadding
    }

    // The red indicator marks transactions that have no tags and are not placeholders.
    private fun applyIndicator(item: OperationMoneyObjects, textView: TextView) {
        // An empty but non-null tag list counts as tagged here. Such a row gets no indicator even
        // though its title is empty.
        if (item.tags != null || item.isPlaceholder) {
            textView.clearCompoundDrawables()
        } else {
            setIndicatorDrawable(textView)
        }
    }

    companion object {
        /**
         * Inflates the same row layout as DebtViewHolder, with attachToRoot false so the caller
         * attaches the view.
         */
        fun create(parent: ViewGroup): TransactionViewHolder = TransactionViewHolder(inflateView(parent))

        private fun inflateView(parent: ViewGroup): View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.transaction_list_item, parent, false)
    }
}
