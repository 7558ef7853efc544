package app.ui.graphics

import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import ru.dalretra.android.support.ZenUtils

fun TextView.setOnEndDrawableClickListener(listener: (() -> Unit)?) {
    if (listener == null) {
        setOnTouchListener(null)
    } else {
        // Returns false so the view still handles the touch normally, with focus and cursor.
        setOnTouchListener { _, event ->
            onEndDrawableTouch(listener, event)
            return@setOnTouchListener false
        }
    }
}

private fun TextView.onEndDrawableTouch(listener: () -> Unit, event: MotionEvent) {
    val isLTR = ZenUtils.isLeftToRightLocale()
    val padding = ZenUtils.dpToPx(16f)
    // Compares x, which is relative to this view, with the view's own width, so the view's position
    // on screen does not matter. Index 2 is the right drawable and 0 the
    // left one, and a missing drawable there throws.
    if (event.action == MotionEvent.ACTION_UP && ((isLTR && event.x >= width - compoundDrawables[2].bounds.width() - padding)
                    || (!isLTR && event.x <= compoundDrawables[0].bounds.width() + padding))
    ) {
        if (!isFocused) {
            requestFocus()
        }
        listener.invoke()
        if (this is EditText) {
            setSelection(text.length);
        }
        // Changing the event to cancel after returning false keeps the view from treating this
        // release as a normal tap, for example moving the cursor.
        event.action = MotionEvent.ACTION_CANCEL
    }
}
