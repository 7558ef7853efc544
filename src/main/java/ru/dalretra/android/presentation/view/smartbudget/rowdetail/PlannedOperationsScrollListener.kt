/*
 * On each scroll, reports the adapter's item count to the listener's onPositionSelected once the
 * last visible position is within five of that count, for example 20 items and position 15. Layout
 * managers other than LinearLayoutManager are ignored.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PlannedOperationsScrollListener(
    private val view: PlannedOperationsView
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (view.timelineAdapter.itemCount - lm.findLastVisibleItemPosition() <= 5) {
            view.listener?.onPositionSelected(view.timelineAdapter.itemCount)
        }
    }
}
