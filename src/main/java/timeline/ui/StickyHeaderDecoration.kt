/*
 * Draws adapter-supplied header views above timeline items and, when sticky is true, pins a
 * floating view at the top of the list. getItemOffsets lays each item's header out off-screen,
 * reserves its height above the item and caches it by adapter position. onDraw paints cached
 * headers into those gaps, and onDrawOver paints the floating view over the items. The adapter
 * must be a TimelineAdapter.
 */
package timeline.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.timeline.TimelineAdapter
import ru.dalretra.android.support.ZenUtils

class StickyHeaderDecoration(
    private val sticky: Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Maps adapter position to header view. onDraw also stores null for items without a header,
     * and a null entry is looked up again on the next draw.
     */
    private val headerViews = WeakHashMap<Int, View?>()

    /**
     * Header views are never attached to the RecyclerView, so they are measured and laid out here
     * before their height is read or they are drawn. The screen size, minus parent padding, is the
     * space offered.
     */
    private fun measureAndLayout(view: View, parent: ViewGroup) {
        val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            view.layoutParams = it
        }
        val metrics = parent.context.resources.displayMetrics
        val widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, layoutParams.height)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter as TimelineAdapter
        // A view with no adapter position, or an item without a header, gets no gap and loses any
        // cached header.
        if (itemPosition != RecyclerView.NO_POSITION) {
            val headerView = adapter.getStickyViewAt(itemPosition)
            if (headerView != null) {
                headerViews[itemPosition] = headerView
                measureAndLayout(headerView, parent)
                outRect.top = headerView.height
            } else {
                headerViews.remove(itemPosition)
            }
        } else {
            headerViews.remove(itemPosition)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val itemPosition = parent.getChildAdapterPosition(child)
            if (itemPosition != RecyclerView.NO_POSITION) {
                var headerView = headerViews[itemPosition]
                if (headerView == null) {
                    headerView = (parent.adapter as? TimelineAdapter)?.getStickyViewAt(itemPosition)
                    if (headerView != null) {
                        measureAndLayout(headerView, parent)
                    }
                    headerViews[itemPosition] = headerView
                }
                if (headerView != null) {
                    canvas.save()
                    // The header is drawn at the child's top minus the header height, which is the
                    // gap reserved by getItemOffsets.
                    canvas.translate(0f, child.y - headerView.height)
                    headerView.draw(canvas)
                    canvas.restore()
                }
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        if (!sticky) return
        val topView = parent.getChildAt(0) ?: return
        if (parent.getChildAdapterPosition(topView) == RecyclerView.NO_POSITION) return
        val position = parent.getChildAdapterPosition(topView)
        val adapter = parent.adapter as TimelineAdapter
        val nextHeader = adapter.getStickyViewAt(position + 1)
        var floating = adapter.getFloatingView(position) ?: return
        measureAndLayout(floating, parent)
        // After measureAndLayout, floating.top is 0. So when the next item has a header, the
        // floating view switches to that item's view once the top item's bottom edge comes within
        // 16dp of the list top.
        if (nextHeader != null && floating.top >= topView.bottom - ZenUtils.dpToPx(16F)) {
            floating = adapter.getFloatingView(position + 1) ?: return
            measureAndLayout(floating, parent)
        }
        canvas.save()
        canvas.translate(0F, 0F)
        floating.draw(canvas)
        val dividerPaint = Paint().apply {
            color = ZenUtils.getResourceColor(R.color.separator_border)
        }
        canvas.drawLine(0F, floating.height.toFloat(), floating.width.toFloat(), floating.height.toFloat(), dividerPaint)
        canvas.restore()
    }
}
