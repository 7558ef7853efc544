/*
 * Shows receipt items as RecyclerView rows, one per list entry, each with a locale-formatted sum
 * and a title. Holders are bare, so both TextViews are looked up again on every bind. The title
 * gains a grey quantity-times-price suffix only for some quantities and prices.
 */
package ru.dalretra.android.presentation.view.transaction

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.widget.TextView
import ru.dalretra.mobile.data.dto.Receipt.Item as ReceiptItem
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.DecimalUtils
import ru.dalretra.mobile.platform.format

/**
 * The list is fixed at construction and no change notifications are sent from here.
 */
class ReceiptRowAdapter(
        private val items: List<ReceiptItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ReceiptRowViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_receipt_row, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvSum).apply {
            text = item.sum.format(locale = ZenUtils.getPlatformLocale())
        }
        holder.itemView.findViewById<TextView>(R.id.tvTitle).apply {
            // The suffix is added only when the quantity is neither 1 nor 0 and the price is
            // positive. For example, a quantity of 2 at a price of 50 gets the name followed by "·
            // 2 × 50". A quantity of 1, or a price of 0, leaves just the name.
            text = if (item.quantity != Decimal(1) && item.quantity != Decimal.ZERO && item.price.signum() > 0) {
                // Non-breaking spaces keep the quantity, the × sign and the price together when
                // the line wraps, and the text ends with a left-to-right mark.
                SpannableString("${item.name} \u00B7\u00A0${DecimalUtils.format(item.quantity)}\u00A0\u00D7\u00A0${item.price.format(locale = ZenUtils.getPlatformLocale())}\u200E").apply {
                    // The span starts right after the name, so the whole suffix, including its
                    // leading space and dot, is in the secondary color while the name keeps the
                    // default.
                    val start = item.name.length
                    setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary)), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            } else {
                item.name
            }
        }
    }

    override fun getItemCount(): Int = items.size

    class ReceiptRowViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
