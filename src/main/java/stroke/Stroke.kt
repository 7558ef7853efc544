/*
 * Describes how an outline is drawn: width, miter limit, cap, join and an optional path effect,
 * with butt caps and miter joins by default. Equality compares all five fields, so separately
 * built strokes with the same values are equal. hashCode combines the same fields with the usual
 * multiply-by-31 scheme, keeping it consistent with equals, and counts a null path effect as 0.
 */
package stroke

import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

class Stroke(

    val width: Float = 0.0f,


    val miter: Float = 4.0f,


    val cap: StrokeCap = defaultCap,


    val join: StrokeJoin = defaultJoin,


    val pathEffect: PathEffect? = null
) : DrawStyle() {
    companion object {
        val defaultJoin = StrokeJoin.Miter
        val defaultCap = StrokeCap.Butt
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Stroke) return false

        if (width != other.width) return false
        if (miter != other.miter) return false
        if (cap != other.cap) return false
        if (join != other.join) return false
        if (pathEffect != other.pathEffect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + miter.hashCode()
        result = 31 * result + cap.hashCode()
        result = 31 * result + join.hashCode()
        result = 31 * result + (pathEffect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Stroke(width=$width, miter=$miter, cap=$cap, join=$join, pathEffect=$pathEffect)"
    }
}
