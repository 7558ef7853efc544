/*
 * Adds spacing between RecyclerView items. Every item except the last gets bottom and end offsets,
 * and every item except the first gets top and start offsets. Start and end are mapped to left or
 * right according to the locale's text direction.
 */
package ru.dalretra.android.presentation.view.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.dalretra.android.support.ZenUtils

open class SpacingItemDecoration(bottomSpacing: Int = 0, topSpacing: Int = 0, startSpacing: Int = 0, endSpacing: Int = 0)
    : RecyclerView.ItemDecoration() {

    private var topSpacing = topSpacing
    private var bottomSpacing = bottomSpacing
    private var startSpacing = startSpacing
    private var endSpacing = endSpacing

    fun setBottomSpacing(bottomSpacing: Int){
        this.bottomSpacing = bottomSpacing
    }

    fun setStartSpacing(startSpacing: Int){
        this.startSpacing = startSpacing
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val isLeftToRightLocale = ZenUtils.isLeftToRightLocale()
        // In a 3-item list, position 0 gets bottom/end only, 1 gets all four and 2 gets top/start
        // only. A view with no adapter position (-1) takes only bottom/end.
        if (position < state.itemCount - 1) {
            outRect.bottom = bottomSpacing
            if (isLeftToRightLocale) outRect.right = endSpacing else outRect.left = endSpacing
        }
        if (position > 0) {
            outRect.top = topSpacing
            if (isLeftToRightLocale) outRect.left = startSpacing else outRect.right = startSpacing

        }
    }
}
