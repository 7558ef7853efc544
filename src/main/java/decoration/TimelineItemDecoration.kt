package decoration

import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * Thin lines between neighbouring rows of a transaction list when showSeparators is on; a line is
 * drawn only between two rows of the same view type, so section headers stand apart.
 */
class TimelineItemDecoration(private val showSeparators: Boolean) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = 0x1F000000 }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        if (!showSeparators) return
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            val next = parent.getChildAdapterPosition(parent.getChildAt(i + 1))
            if (position == RecyclerView.NO_POSITION || next != position + 1 ||
                adapter.getItemViewType(position) != adapter.getItemViewType(next)) continue
            c.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
