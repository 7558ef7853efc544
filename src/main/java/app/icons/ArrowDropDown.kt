/*
 * Exposes a drop-down arrow as a MaterialIcons extension property whose getter returns the private
 * arrowDropDown value, assembling it from a 24-unit frame and one filled path only while that var
 * is null.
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
private var arrowDropDown: f_2? = null

public val MaterialIcons.ArrowDropDown: f_2
    get() {
        // The elvis skips all building once a value exists, and the trailing also writes the built
        // result back, so later reads return the same instance.
        return arrowDropDown ?: f_2.a_2(
            name = "Filled.ArrowDropDown", defaultWidth = DpConverter.of(24.0f), defaultHeight =
                    DpConverter.of(24.0f), viewportWidth = 24.0f, viewportHeight = 24.0f
        ).d(
            pathData = h_2().also {
                it.f(7f, 10f)
                it.e(5f, 5f)
                it.e(5f, -5f)
                it.b()
            }.c(), pathFillType =
                r_2.b(), name = "", fill = y4_2(q1_2.b.a()), fillAlpha = 1.0f, stroke = null,
                strokeAlpha = 1.0f, strokeLineWidth = 1.0f, strokeLineCap = z4_2.b.a(), strokeLineJoin =
                a5_2.b.a(), strokeLineMiter = 1.0f
        ).f().also { arrowDropDown = it }
    }
