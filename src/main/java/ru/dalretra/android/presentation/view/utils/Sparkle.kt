/*
 * Models one falling star-shaped particle drawn as four crossing lines. Each draw() first moves
 * the particle by its speed along its angle and nudges the angle by a small random drift. Once the
 * particle leaves the canvas, it is respawned just above the top edge at a random x. Angles stay
 * near π/2, which points down in screen coordinates, so particles fall with a slight sideways
 * tilt.
 */
package ru.dalretra.android.presentation.view.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class Sparkle(
    private val position: Point,
    private var angle: Double,
    private val speed: Float,
    private val size: Float,
    private val paint: Paint
) {

    private fun isInside(width: Int, height: Int): Boolean {
        val x = position.x.toFloat()
        val y = position.y.toFloat()
        // The particle still counts as inside while it is up to size+1 px above or left of the
        // canvas, so the respawn point y = −size−1 is not judged outside right away.
        return !(x < -size - 1 || x + size > width || y < -size - 1 || y - size >= height)
    }

    private fun move(width: Int, height: Int) {
        val newX = position.x + speed * cos(angle)
        val newY = position.y + speed * sin(angle)
        angle += (Random.nextDouble(-25.0, 25.0).toFloat() / 10000f).toDouble()
        position.set(newX.toInt(), newY.toInt())
        if (!isInside(width, height)) {
            respawn(width)
        }
    }

    private fun respawn(width: Int) {
        position.x = Random.nextInt(width)
        position.y = (-size - 1).toInt()
        angle = generateAngle()
    }

    fun draw(canvas: Canvas) {
        move(canvas.width, canvas.height)
        val x = position.x.toFloat()
        val y = position.y.toFloat()
        canvas.drawLine(x, y - size, x, y + size, paint)
        canvas.drawLine(x - size, y, x + size, y, paint)
        val deltaX = size * cos(PI / 4).toFloat()
        val deltaY = size * sin(PI / 4).toFloat()
        canvas.drawLine(x - deltaX, y - deltaY, x + deltaX, y + deltaY, paint)
        canvas.drawLine(x - deltaX, y + deltaY, x + deltaX, y - deltaY, paint)
    }

    companion object {
        private fun generateAngle(): Double {
            // Yields π/2 − 0.05 plus up to 0.1, so the angle lies roughly between 1.52 and 1.62
            // rad.
            return Random.nextDouble(25.0) / 25 * 0.1f + (PI / 2).toFloat() - 0.05f
        }

        fun create(maxWidth: Int, maxHeight: Int, paint: Paint): Sparkle {
            return Sparkle(
                Point(Random.nextInt(maxWidth), Random.nextInt(maxHeight)),
                generateAngle(),
                Random.nextDouble(2.0, 4.0).toFloat(),
                Random.nextDouble(2.0, 8.0).toFloat(),
                paint
            )
        }
    }

}
