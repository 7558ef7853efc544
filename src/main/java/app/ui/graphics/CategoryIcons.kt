/*
 * Builds a category icon tinted in one color. A missing title gives the uncategorized image, and
 * an icon name that resolves gives that icon. Otherwise it returns a LetterDrawable of the title's
 * first two characters.
 */
package app.ui.graphics

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import ru.dalretra.android.R
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag

object CategoryIcons {

    fun categoryIcon(
        context: Context,
        categoryIconName: String?,
        categoryTitle: String?,
        textSize: Int,
        color: Int = Color.WHITE,
        letterInset: Int = 0,
    ): Drawable? {
        // A null title wins even when an icon name is given.
        if (categoryTitle == null) {
            return TintedDrawables.tintedDrawable(context, R.drawable.ic_uncategorized, color)
        }
        val iconResId = Tag.getIconResId(categoryIconName)
        if (categoryIconName != null && iconResId != null) {
            // mutate keeps the color filter off other drawables loaded from the same resource, and
            // SRC_IN repaints every opaque pixel in the given color.
            return ContextCompat.getDrawable(context, iconResId)?.mutate()?.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
                } else {
                    setColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
        // For example, "Food" becomes "Fo" before capitalization; a one- or two-character title is
        // kept whole.
        val tag = if (categoryTitle.length > 2) categoryTitle.substring(0, 2) else categoryTitle
        return LetterDrawable(ZenUtils.capitalize(tag)!!, textSize, color, letterInset)
    }
}
