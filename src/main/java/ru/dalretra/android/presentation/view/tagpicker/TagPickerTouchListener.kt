/*
 * Lets a horizontal list inside a scrolling parent keep drag gestures. On each move event it asks
 * the parent not to intercept, yet it never consumes any event itself.
 */
package ru.dalretra.android.presentation.view.tagpicker

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class TagPickerTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_MOVE)
            rv.parent.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }
}
