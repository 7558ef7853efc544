/*
 * Exposes a close mark as a MaterialIcons extension property whose getter returns the private
 * close value, building it from a 24-unit frame and one filled path only while that var is null.
 */
package app.icons

import androidx.compose.ui.graphics.a5_2
import androidx.compose.ui.graphics.q1_2
import androidx.compose.ui.graphics.vector.f_2
import androidx.compose.ui.graphics.vector.h_2
import androidx.compose.ui.graphics.vector.r_2
import androidx.compose.ui.graphics.y4_2
import androidx.compose.ui.graphics.z4_2
import material.MaterialIcons
import units.DpConverter

// Built on first access, then reused.
private var close: f_2? = null

public val MaterialIcons.Close: f_2
    get() {
        return close ?: f_2.a_2(name = "Filled.Close", defaultWidth = DpConverter.of(24.0f),
            defaultHeight = DpConverter.of(24.0f), viewportWidth = 24.0f, viewportHeight = 24.0f).d(
            pathData = h_2().also {
                // The twelve coordinate pairs use only 5, 6.41, 10.59, 12, 13.41, 17.59 and 19,
                // which pair up to sum to 24. Each pair therefore has its mirror about (12, 12) in
                // the list, for example (19, 6.41) and (5, 17.59).
                it.f(19f, 6.41f)
                it.d(17.59f, 5.0f)
                it.d(12.0f, 10.59f)
                it.d(6.41f, 5.0f)
                it.d(5.0f, 6.41f)
                it.d(10.59f, 12.0f)
                it.d(5.0f, 17.59f)
                it.d(6.41f, 19.0f)
                it.d(12.0f, 13.41f)
                it.d(17.59f, 19.0f)
                it.d(19.0f, 17.59f)
                it.d(13.41f, 12.0f)
                it.b()
            }.c(), pathFillType =
                r_2.b(), name = "", fill = y4_2(q1_2.b.a()), fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = z4_2.b.a(), strokeLineJoin =
                a5_2.b.a(), strokeLineMiter = 1.0f
        ).f().also { close = it }
    }
