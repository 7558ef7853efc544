/*
 * Shows predicted spending per tag as list rows, each with a name, a formatted amount, a bar and a
 * payments line. setPredictions replaces the list and recomputes the total that every row's bar is
 * measured against, then redraws all rows. onBindViewHolder reads that list and total for one
 * position and fills the row that onCreateViewHolder inflated.
 */
package ru.dalretra.android.presentation.view.prediction

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import prediction.ScoredItem
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Decimal

class PredictionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var predictions: List<ScoredItem> = arrayListOf()
    /**
     * Sum of all items' amounts, each converted with toInt, used as every bar's maximum; it stays
     * 0 until setPredictions runs.
     */
    private var totalAmount = 0

    fun setPredictions(predictions: List<ScoredItem>) {
        this.predictions = predictions.toMutableList()
        totalAmount = predictions.sumOf {
            it.amount.sum.toInt()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = predictions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder.itemView
        // Views are looked up on every bind because ItemViewHolder keeps no references to them.
        val tagChart: ProgressBar = viewHolder.findViewById(R.id.viewChart)
        val tagTagName: TextView = viewHolder.findViewById(R.id.tvTagName)
        val tagTagSum: TextView = viewHolder.findViewById(R.id.tvTagSum)
        val paymentsInfoText: TextView = viewHolder.findViewById(R.id.tvPaymentsInfo)

        val prediction = predictions[position]
        tagTagName.text = prediction.tag
            ?: ZenUtils.getString(R.string.tag_noCategory)
        tagTagSum.text = prediction.amount.format(
            Decimal(1),
            locale = ZenUtils.getPlatformLocale()
        )
        // Bars share one scale: sums 300 and 100 give a max of 400, so the two rows fill 300/400
        // and 100/400.
        tagChart.max = totalAmount
        tagChart.progress = prediction.amount.sum.toInt()

        val paymentsCount: Int = prediction.paymentsCount
        // Payees are joined with the default ", " after a prefix padded by spaces; with no payees,
        // only the plural count text is shown.
        val paymentsInfo = if (prediction.payees.isNotEmpty()) {
            prediction.payees.joinToString(
                prefix = " ${ZenUtils.getString(R.string.freeMoney_details_payeesPrefix)} "
            )
        } else {
            ""
        }

        paymentsInfoText.text = ZenUtils.getFormattedQuantityString(
            R.plurals.freeMoney_predictedPayments,
            paymentsCount,
            paymentsCount
        ) + paymentsInfo
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_prediction, parent, false)
        return ItemViewHolder(view)
    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
