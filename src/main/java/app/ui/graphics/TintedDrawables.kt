/*
 * Loads a vector drawable for the current theme and optionally tints it in one color.
 */
package app.ui.graphics

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

object TintedDrawables {

    @JvmStatic
    fun tintedDrawable(context: Context, @DrawableRes resId: Int, color: Int? = null): Drawable? {
        // Null when the resource does not inflate; with no color the drawable comes back
        // untouched.
        return VectorDrawableCompat.create(context.resources, resId, context.theme)?.let { drawable ->
            if (color != null) {
                // mutate keeps the tint off other users of the same resource; SRC_IN uses
                // BlendModeColorFilter from API 29 (Q) and the PorterDuff form before it.
                drawable.mutate()?.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        colorFilter = BlendModeColorFilter(color, BlendMode.SRC_IN)
                    } else {
                        setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    }
                }
            } else {
                drawable
            }
        }
    }
}
