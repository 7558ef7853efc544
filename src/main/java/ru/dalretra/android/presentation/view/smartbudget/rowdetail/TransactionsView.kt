/*
 * Lists a row's transactions as a vertical timeline under a titled header that shows the total.
 * init wires the list with a linear layout manager, the timeline adapter, a
 * TransactionsScrollListener and an item decoration. setData stores the listener and replaces the
 * list, while updateData applies an UpdateBatch and refreshes the total. Title clicks reach the
 * listener through TransactionsCallbacks, which reads the listener field when the click happens.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import amount.Amount
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.RowDetailOperationsBinding
import decoration.TimelineItemDecoration
import tableview.UpdateBatch
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.android.widget.LinearLayout
import ru.dalretra.mobile.domain.period.MonthPeriod

class TransactionsView(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    private val callbacks = TransactionsCallbacks(this)
    internal val adapter = TimelineAdapter(callbacks)
    private val binding = RowDetailOperationsBinding.inflate(LayoutInflater.from(this.context), this)
    /**
     * This stays null until setData runs, so clicks before then reach no listener.
     */
    internal var listener: TransactionsListener? = null

    init {
        orientation = VERTICAL
        binding.listOperations.layoutManager = LinearLayoutManager(this.context)
        binding.listOperations.adapter = adapter
        binding.listOperations.addOnScrollListener(TransactionsScrollListener(this))
        binding.listOperations.addItemDecoration(TimelineItemDecoration(false))
    }

    fun setData(data: List<TimelineSectionVO>, total: Amount<*>, month: MonthPeriod, animated: Boolean, listener: TransactionsListener) {
        this.listener = listener
        binding.viewTitle.sumText = total.format()
        adapter.setData(data)
    }

    /**
     * The listener is left unchanged here, so it is only set if setData has already run.
     */
    fun updateData(data: List<TimelineSectionVO>, changes: UpdateBatch, total: Amount<*>) {
        adapter.setDataWithChanges(data, changes)
        binding.viewTitle.sumText = total.format()
    }

    fun setTitle(title: String?) {
        // An empty title hides the view; a later non-empty title shows it again.
        if (title.isNullOrEmpty()) {
            binding.viewTitle.visibility = View.GONE
        } else {
            binding.viewTitle.visibility = View.VISIBLE
            binding.viewTitle.title = title
        }
    }

    /**
     * Receives transaction clicks by id and item selections by position.
     */
    interface TransactionsListener {

        fun onTransactionClick(transactionId: String)

        fun onItemSelected(position: Int)

    }

}
