/*
 * Gives subclasses two image styles: full color and fully opaque, or grayscale and faded.
 */
package connection.view

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

abstract class ImageStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected fun setColored(imageView: ImageView) {
        val colorMatrix = ColorMatrix()
        // A saturation of 1 leaves colors unchanged. The filter is replaced rather than removed,
        // so it resets an earlier grayscale filter.
        colorMatrix.setSaturation(1f)
        imageView.colorFilter = ColorMatrixColorFilter(colorMatrix)
        imageView.imageAlpha = 255
    }

    protected fun setGrayed(imageView: ImageView) {
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f)
        imageView.colorFilter = ColorMatrixColorFilter(colorMatrix)
        // An alpha of 70 out of 255 draws the image at roughly 27% opacity.
        imageView.imageAlpha = 70
    }
}
