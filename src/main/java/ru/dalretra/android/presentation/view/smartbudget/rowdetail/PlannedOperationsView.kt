/*
 * Shows a titled list of planned operations grouped into timeline sections, with the total in the
 * title and an optional add button. PlannedOperationsCallbacks and PlannedOperationsScrollListener
 * are both handed this view, and the callbacks feed TimelineAdapter. The listener stays null until
 * showPlannedOperations stores it.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.RowDetailOperationsBinding
import decoration.TimelineItemDecoration
import tableview.UpdateBatch
import amount.Amount
import ru.dalretra.mobile.domain.interactor.timeline.TimelineSectionVO
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter
import ru.dalretra.android.widget.LinearLayout

class PlannedOperationsView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface PlannedOperationsListener {
        fun onItemSelected(timePosition: String)
        fun onPositionSelected(position: Int)
    }

    private val rowAdapter = PlannedOperationsCallbacks(this)
    internal val timelineAdapter = TimelineAdapter(rowAdapter)
    /**
     * Declared before init, so the layout is inflated into this view before init reads it through
     * binding.
     */
    private var _binding: RowDetailOperationsBinding? =
        RowDetailOperationsBinding.inflate(LayoutInflater.from(this.context), this)
    private val binding: RowDetailOperationsBinding
        get() = _binding!!

    internal var listener: PlannedOperationsListener? = null

    init {
        orientation = VERTICAL
        binding.viewTitle.title = resources.getString(R.string.smartBudgetDetails_plannedTitle)
        binding.listOperations.layoutManager = LinearLayoutManager(this.context)
        binding.listOperations.adapter = timelineAdapter
        binding.listOperations.addOnScrollListener(PlannedOperationsScrollListener(this))
        binding.listOperations.addItemDecoration(TimelineItemDecoration(showSeparators = false))
    }

    /**
     * Stores the listener before showing the total and replacing the whole list.
     */
    fun showPlannedOperations(data: List<TimelineSectionVO>, total: Amount<*>, animated: Boolean, listener: PlannedOperationsListener) {
        this.listener = listener
        binding.viewTitle.sumText = total.format()
        timelineAdapter.setData(data)
    }

    /**
     * Applies the batch of changes to the existing list instead of resetting it, then refreshes
     * the total.
     */
    fun updateOperations(data: List<TimelineSectionVO>, changes: UpdateBatch, total: Amount<*>) {
        timelineAdapter.setDataWithChanges(data, changes)
        binding.viewTitle.sumText = total.format()
    }

    /**
     * A null callback hides the add button and removes its click listener; otherwise the button is
     * shown and forwards each click.
     */
    fun setOnAddClickListener(onAddClick: (() -> Unit)?) {
        if (onAddClick != null) {
            binding.btnAddIncome.visibility = View.VISIBLE
            binding.btnAddIncome.setOnClickListener { onAddClick.invoke() }
        } else {
            binding.btnAddIncome.visibility = View.GONE
            binding.btnAddIncome.setOnClickListener(null)
        }
    }

}
