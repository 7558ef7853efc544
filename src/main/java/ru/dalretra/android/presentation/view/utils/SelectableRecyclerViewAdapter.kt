/*
 * A base adapter that tracks selected row positions in single-select or multi-select mode.
 * Subclasses call bindSelection while binding, which sets the holder's checked state and installs
 * a click handler. A click updates the set and invokes the select listener only when a row becomes
 * selected. It then refreshes every row whose state changed.
 */
package ru.dalretra.android.presentation.view.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SelectableRecyclerViewAdapter<VH : SelectableRecyclerViewAdapter.SelectableViewHolder>(
    private val multiSelect: Boolean,
    selectedPositions: Set<Int>
) : RecyclerView.Adapter<VH>() {

    /**
     * A mutable copy, so clicks never change the set passed in.
     */
    private var selectedPositions = selectedPositions.toMutableSet()
    private var selectListener: ((position: Int) -> Unit)? = null

    /**
     * Returns a snapshot, so callers cannot modify the internal selection.
     */
    fun copySelectedPositions(): Set<Int> {
        return selectedPositions.toSet()
    }

    open fun bindSelection(holder: SelectableViewHolder, position: Int) {
        holder.setChecked(selectedPositions.contains(position))
        // The handler captures the position given at bind time.
        holder.setOnItemClickListener {
            val changedPositions = mutableSetOf<Int>()
            // Multi-select toggles the clicked row; deselecting does not notify the listener.
            if (multiSelect) {
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position)
                } else {
                    selectedPositions.add(position)
                    selectListener?.invoke(position)
                }
                changedPositions.add(position)
            } else {
                // Single-select ignores a click on an already selected row. Example: selected {2},
                // click 5 gives changed {2,5}, selected {5}, and listener(5).
                if (!selectedPositions.contains(position)) {
                    changedPositions.addAll(selectedPositions)
                    changedPositions.add(position)
                    selectedPositions.clear()
                    selectedPositions.add(position)
                    selectListener?.invoke(position)
                }
            }
            changedPositions.forEach {
                notifyItemChanged(it)
            }
        }
    }

    protected fun setSelectListener(listener: (position: Int) -> Unit) {
        this.selectListener = listener
    }

    abstract class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var checked: Boolean = false

        open fun setOnItemClickListener(listener: () -> Unit) {
            itemView.setOnClickListener { listener.invoke() }
        }

        open fun setChecked(checked: Boolean) {
            this.checked = checked
        }

    }

}
