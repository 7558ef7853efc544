package colors

import android.content.Context
import androidx.core.content.ContextCompat
import ru.dalretra.mobile.presentation.BaseView

/**
 * A colour given by a colour resource, read from the context's theme when drawn.
 */
class ResourceColor(val resId: Int) : BaseView

/**
 * A colour given as an ARGB value.
 */
class SolidColor(val color: Int) : BaseView

/**
 * The ARGB value of a report colour.
 */
fun BaseView.resolve(context: Context): Int = when (this) {
    is ResourceColor -> ContextCompat.getColor(context, resId)
    is SolidColor -> color
    else -> error("Not a colour: $this")
}
