/*
 * Shows a list of predicted payment rows followed by one extra close row in a RecyclerView.
 * Positions below items.size use view type 0 and bind a prediction row, and the single last
 * position uses type 1 and only gets a close click. Each holder receives the optional listener
 * after any item binding. The prediction holder depends on that order, because its button handler
 * reads the item that bindItem stores.
 */
package ru.dalretra.android.presentation.view.smartbudget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import amount.Amount
import app.ui.graphics.CategoryIcons
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.interactor.smartbudget.CategoryDO
import ru.dalretra.mobile.domain.interactor.smartbudget.SmartBudgetVO
import ru.dalretra.mobile.platform.DateFormatter

class PredictedPaymentsAdapter(private val items: List<SmartBudgetVO.PredictedRow>,
                               private val listener: PredictedPaymentsListener?) : RecyclerView.Adapter<PredictedPaymentsAdapter.BaseViewHolder>() {
    interface PredictedPaymentsListener {
        fun onPredictionClick(item: SmartBudgetVO.PredictedRow)
        fun onItemEdit(item: SmartBudgetVO.PredictedRow)
        fun onCloseClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Type 0 comes from getItemViewType for positions inside items; any other type inflates
        // the close row.
        return if (viewType == 0) {
            PredictionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_smartbudget_prediction, parent, false))
        } else {
            CloseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_smartbudget_close, parent, false))
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Only prediction holders index into items, because the close holder sits at position
        // items.size, which is past the end of the list.
        if (holder is PredictionViewHolder) {
            holder.bindItem(items[position])
        }
        // With a null listener no click handlers are attached. For prediction rows this call must
        // follow bindItem, since bindListener reads the stored item.
        listener?.let { holder.bindListener(it) }
    }

    /**
     * One extra position for the close row, so an empty list still shows one row.
     */
    override fun getItemCount(): Int = items.size + 1

    /**
     * Example: with 3 items, positions 0 to 2 are type 0 and position 3 is type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindListener(listener: PredictedPaymentsListener)
    }

    class PredictionViewHolder(private val itemView: View) : BaseViewHolder(itemView) {
        /**
         * Set by bindItem and read by bindListener, so calling bindListener first throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var item: SmartBudgetVO.PredictedRow
        private val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
        private val categoryView: TextView = itemView.findViewById(R.id.tvCategory)
        private val sumView: TextView = itemView.findViewById(R.id.tvSum)
        private val dateView: TextView = itemView.findViewById(R.id.tvDate)
        private val addButton: Button = itemView.findViewById(R.id.btnAdd)

        /**
         * Rows with a date send the add button to onItemEdit, and rows without one send it to
         * onPredictionClick. The handler reads the item property when clicked, so it uses the most
         * recently bound row.
         */
        override fun bindListener(listener: PredictedPaymentsListener) {
            if (item.date != null) {
                addButton.setOnClickListener { listener.onItemEdit(item) }
            } else {
                addButton.setOnClickListener { listener.onPredictionClick(item) }
            }
        }

        fun bindItem(item: SmartBudgetVO.PredictedRow) {
            this.item = item
            // Payee and account rows use fixed drawables. Tag rows get an icon drawn from the
            // category's icon and name at 24dp in the primary icon colour.
            when (item.category.type) {
                CategoryDO.Type.PAYEE -> {
                    iconView.setImageResource(R.drawable.outcome_dis_timeline)
                }
                CategoryDO.Type.ACCOUNT -> {
                    iconView.setImageResource(R.drawable.ic_transfer2)
                }
                CategoryDO.Type.TAG -> {
                    iconView.setImageDrawable(CategoryIcons.categoryIcon(
                            itemView.context, item.category.icon, item.category.name,
                            ZenUtils.dpToPx(24f),
                            ContextCompat.getColor(itemView.context, R.color.icon_primary)
                    ))
                }
            }

            // Account rows wrap their title in the transfer prefix string. Other rows fall back to
            // the no-category string when the title is null.
            if (item.category.type == CategoryDO.Type.ACCOUNT) {
                categoryView.text = itemView.resources.getString(R.string.smartBudget_transferPrefix, item.category.title)
            } else {
                categoryView.text = item.category.title ?: (itemView.resources.getString(R.string.tag_noCategory))
            }

            // The absolute value is shown, so an amount of -1500 displays as 1500 in its
            // instrument's format.
            sumView.text = Amount(item.amount.sum.abs(), item.amount.instrument).format(locale = ZenUtils.getPlatformLocale())

            // INVISIBLE rather than GONE keeps the date's space, so rows with and without a date
            // keep the same layout.
            if (item.date == null) {
                dateView.visibility = View.INVISIBLE
            } else {
                dateView.visibility = View.VISIBLE
                dateView.text = DateFormatter("d MMMM").format(item.date!!)
            }
        }
    }

    /**
     * The whole close row is the click target.
     */
    class CloseViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun bindListener(listener: PredictedPaymentsListener) {
            this.itemView.setOnClickListener { listener.onCloseClick() }
        }
    }
}
