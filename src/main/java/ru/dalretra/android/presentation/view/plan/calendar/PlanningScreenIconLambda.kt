/*
 * Draws the forward-arrow drawable as an icon padded by 4 dp, with an empty content description.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import ru.dalretra.android.R

internal object PlanningScreenIconLambda : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    // As in the other lambdas, only masked bits of 2 together with a skipping composer skip
    // drawing the icon.
    if (p2 and 0xb != 2 || !p1.skipping) {
      val painter = f0.c_2.c(R.drawable.ic_arrow_forward_black_24dp, p1, 0)
      IconKt.a(painter, "", Modifier.padding(Dp(4f)), 0L, p1, 440, 8)
    } else {
      p1.skipToGroupEnd()
    }
  }
}
