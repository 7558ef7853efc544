/*
 * Builds a Compose Painter for a category icon. It converts the requested dp sizes to whole pixels
 * with the current density, asks CategoryIcons for a drawable, and then wraps that drawable
 * according to its runtime type. It reads LocalContext and LocalDensity, so it must be called
 * during composition.
 */
package ru.dalretra.android.presentation.view.plan.summary

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ui.graphics.CategoryIcons
import app.ui.graphics.LetterDrawable
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow

@Composable
fun getTagIcon(
    icon: PlanSummaryRow.Icon.Category,
    width: Float,
    color: Int,
    height: Float,
): Painter {
    val context = LocalContext.current
    // toInt truncates the pixel value: 10.5 dp at density 2.625 is 27.5625 px, which becomes 27.
    val iconWidth = with (LocalDensity.current) { width.dp.toPx().toInt() }
    val iconHeight = with (LocalDensity.current) { height.dp.toPx().toInt() }
    val drawable = CategoryIcons.categoryIcon(context, icon.id, icon.name, iconWidth, color, iconHeight)

    // Vector results are reloaded from the resource id for icon.id, and letter drawables are
    // rendered to a bitmap. The else branch casts, so every other result must be a BitmapDrawable.
    return when(drawable) {
        is VectorDrawable -> painterResource(Tag.getIconResourceId(icon.id))
        is LetterDrawable -> BitmapPainter(drawable.toBitmap().asImageBitmap())
        else -> BitmapPainter((drawable as BitmapDrawable).bitmap.asImageBitmap())
    }
}
