/*
 * Asks the view for more items as scrolling nears the end of the list.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class TransactionsScrollListener(
    private val view: TransactionsView
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (layoutManager == null) return
        val adapter = view.adapter
        val lastItem = layoutManager.findLastVisibleItemPosition()

        // When five or fewer items remain past the last visible one (20 items with position 16
        // leaves 4), it calls onItemSelected(20), and repeats this on every such scroll event.
        val countBelow = adapter.itemCount - lastItem
        if (countBelow <= 5) view.listener?.onItemSelected(adapter.itemCount)
    }
}
