/*
 * RecyclerView adapter that lists subscription products and marks at most one of them as selected,
 * by position. Each bind fills a row from a SubscriptionVO and checks the row when its position
 * equals selectedPosition. It also installs a click listener that moves the selection and rebinds
 * every row. ProductViewHolder finds its views once and shows a struck-through full price only for
 * products that have one.
 */
package ru.dalretra.android.presentation.view.subscription.subscribe

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.subscription.subscribe.SubscriptionVO

class ProductsAdapter(
    private val products: List<SubscriptionVO>,
    selectedPosition: Int
) : RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {

    /**
     * Other classes can read this value, but only a row click changes it. The starting value is
     * not checked against the list, so a value outside 0 until products.size leaves no row
     * checked.
     */
    var selectedPosition: Int = selectedPosition
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_subscription_plan_product, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bindProduct(products[position])
        holder.setChecked(position == selectedPosition)
        // The listener captures the position passed to this bind. Rebinding the whole range clears
        // the old check mark. Example: with 3 products and 0 selected, tapping row 2 sets
        // selectedPosition to 2, rows 0 to 2 are rebound, and only row 2 shows the filled check.
        holder.setClickListener {
            selectedPosition = position
            notifyItemRangeChanged(0, products.size)
        }
    }

    override fun getItemCount(): Int = products.size

    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private val hintView: TextView = itemView.findViewById(R.id.tvHint)
        private val priceView: TextView = itemView.findViewById(R.id.tvPrice)
        private val fullPriceView: TextView = itemView.findViewById(R.id.tvFullPrice)
        private val checkView: ImageView = itemView.findViewById(R.id.ivCheck)

        fun bindProduct(product: SubscriptionVO) {
            titleView.text = product.name
            hintView.text = product.hint
            priceView.text = product.price.format(locale = ZenUtils.getPlatformLocale())
            // With a null fullPrice, the full-price view is hidden and the price's top margin is
            // reset to 0. Otherwise the full price is struck through and the price moves down by
            // 12dp.
            product.fullPrice?.let {
                val fullPriceText = it.format(locale = ZenUtils.getPlatformLocale())
                val spannableString = SpannableString(fullPriceText)
                // The span runs from 0 to the text length, so the whole formatted price is struck
                // through.
                spannableString.setSpan(
                    StrikethroughSpan(),
                    0,
                    spannableString.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                fullPriceView.text = spannableString
                fullPriceView.visibility = View.VISIBLE
                (priceView.layoutParams as ConstraintLayout.LayoutParams).topMargin = ZenUtils.dpToPx(12f)
            } ?: run {
                fullPriceView.visibility = View.GONE
                (priceView.layoutParams as ConstraintLayout.LayoutParams).topMargin = 0
            }

        }

        fun setClickListener(listener: () -> Unit) {
            itemView.setOnClickListener {
                listener()
            }
        }

        fun setChecked(checked: Boolean) {
            // Setting isSelected on the row lets state-based drawables on it follow the selection,
            // alongside the check icon swap.
            itemView.isSelected = checked
            if (checked) {
                checkView.setImageResource(R.drawable.ic_check_filled_black)
            } else {
                checkView.setImageResource(R.drawable.ic_empty_circle)
            }
        }
    }
}
