/*
 * Shows the timeline_forecast string in the theme's label style, padded 11 dp at the sides, 2 dp
 * on top and 4 dp below.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenTypography

internal object PlanningScreenTextLambda : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    // Skipped only when the masked changed bits equal 2 and the composer is skipping;
    // skipToGroupEnd then keeps the text already recorded.
    if (p2 and 0xb != 2 || !p1.skipping) {
      val str = f0.d_2.b(R.string.timeline_forecast, p1, 0)
      val modifier = Modifier.padding(start = Dp(11f), top = Dp(2f), end = Dp(11f), bottom = Dp(4f))
      TextKt.c(str, modifier, 0L,
          0L, null, null, null, 0L, null, null, 0L,
          0, false, 0, null, ZenTypography.typography().labelStyle(), p1, 0, 0, 32764)
    } else {
      p1.skipToGroupEnd()
    }
  }
}
