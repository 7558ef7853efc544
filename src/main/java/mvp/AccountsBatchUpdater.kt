package mvp

import androidx.recyclerview.widget.RecyclerView
import tableview.IndexPath
import tableview.UpdateBatch

abstract class AccountsBatchUpdater {

    companion object {
        /**
         * Sends the batch to the adapter as removals (at their old indexes, last first), sorted
         * insertions, then sorted changes (both at their new indexes); a null or empty batch, or
         * one that reloads all, takes the else branch.
         */
        fun applyChanges(changes: UpdateBatch?, adapter: RecyclerView.Adapter<*>, action: ((Int) -> Unit)? = null) {
            if (changes != null && !changes.isEmpty && !changes.reloadAll) {
                // Orders by section, then by item within the section.
                fun compare(index1: IndexPath, index2: IndexPath) = (if (index1.section != index2.section) index1.section - index2.section else index1.row - index2.row)
                // Each removal shifts the rows below it: the lowest goes last.
                changes.deleted?.sortedDescending()?.onEach {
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
                // In ascending order each insertion's new index already counts the ones before it.
                changes.inserted?.forEach {
                    adapter.notifyItemInserted(it.row)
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
