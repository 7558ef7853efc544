package mvp

import androidx.recyclerview.widget.RecyclerView
import tableview.IndexPath
import tableview.UpdateBatch

abstract class AccountsBatchUpdater {

    companion object {
        /**
         * Sends the batch to the adapter as removals, sorted insertions, then sorted changes; a
         * null or empty batch takes the else branch.
         */
        fun applyChanges(changes: UpdateBatch?, adapter: RecyclerView.Adapter<*>, action: ((Int) -> Unit)? = null) {
            if (changes != null && !changes.isEmpty) {
                // Orders by section, then by item within the section.
                fun compare(index1: IndexPath, index2: IndexPath) = (if (index1.section != index2.section) index1.section - index2.section else index1.row - index2.row)
                changes.deleted?.onEach {
                    // When action is given it takes each removed item instead of the adapter.
                    action?.invoke(it.row) ?: adapter.notifyItemRemoved(it.row)
                }
                changes.inserted?.let {
                    it.sortWith(Comparator { index1, index2 ->
                        compare(
                            index1,
                            index2
                        )
                    })
                }
                changes.inserted?.let { insertions ->
                    var insertionSection = 0
                    var insertionOffset = 0
                    // Positions are shifted by the items already notified in the same section
                    insertions.forEach {
                        // The offset restarts at zero in each new section; for items 3, 4, 5 of
                        // one section the calls get 3, 3, 3.
                        if (insertionSection != it.section) {
                            insertionSection = it.section
                            insertionOffset = 0
                        }
                        adapter.notifyItemInserted(it.row - insertionOffset)
                        insertionOffset++
                    }
                }
                changes.updated?.let {
                    it.sortWith(Comparator { index1, index2 ->
                        compare(
                            index1,
                            index2
                        )
                    })
                }
                changes.updated?.onEach {
                    adapter.notifyItemChanged(
                        it.row
                    )
                }
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }
}
