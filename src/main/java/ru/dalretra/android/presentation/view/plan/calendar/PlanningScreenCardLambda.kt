/*
 * Emits the planning screen's forecast header by driving the Composer directly. One layout node
 * gets its measure policy, density, layout direction and view configuration. Its children are the
 * forecast title and a card whose content is the shared icon lambda.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CardKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Dp

import ru.dalretra.android.presentation.view.theme.ZenColor

internal object PlanningScreenCardLambda : Function2<Composer, Int, Unit> {
  override fun invoke(p1: Composer, p2: Int) {
    // Masked changed bits: p2 = 2 gives 2 and 0xb = 2, so a skipping composer jumps past the
    // group; p2 = 3 gives 3 and the body runs.
    if (p2 and 0xb != 2 || !p1.skipping) {
      // Inlined row layout: the title followed by a small card holding the arrow icon
      val modifier = Modifier.padding(horizontal = Dp(12f), vertical = Dp(8f))
      val verticalAlignment = Alignment.g()
      val horizontalArrangement = Arrangement.c()
      // Every startReplaceableGroup here is closed by an endReplaceableGroup below, in reverse
      // order; an unmatched pair breaks the composition's group structure.
      p1.startReplaceableGroup(-1989997165)
      val measurePolicy = RowKt.b(horizontalArrangement, verticalAlignment, p1, 54)
      p1.startReplaceableGroup(1376089394)
      val density = p1.consume(LocalDensity)
      val direction = p1.consume(LocalLayoutDirection)
      val viewConfiguration = p1.consume(LocalViewConfiguration)
      val constructor = ComposeUiNode.Constructor
      val materializer = LayoutKt.a(modifier)
      if (p1.applier !is Applier<*>) {
        invalidApplier()
      }
      p1.startReusableNode()
      // While inserting, a new node is built from ComposeUiNode.Constructor; on recomposition the
      // existing node is used instead.
      if (p1.inserting) {
        p1.createNode(constructor)
      } else {
        p1.useNode()
      }
      // Reusing stays disabled while the four node properties are written, and is enabled again
      // before the modifier is applied.
      p1.disableReusing()
      val updater = Updater<ComposeUiNode>(p1)
      updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
      updater.set(density, ComposeUiNode.SetDensity)
      updater.set(direction, ComposeUiNode.SetLayoutDirection)
      updater.set(viewConfiguration, ComposeUiNode.SetViewConfiguration)
      p1.enableReusing()
      materializer.invoke(SkippableUpdater<ComposeUiNode>(p1), p1, 0)
      p1.startReplaceableGroup(2058660585)
      p1.startReplaceableGroup(-326682362)
      val rowScope = RowScopeInstance
      PlanningScreenKt.ForecastTitle(p1, 0)
      val cardModifier = SizeKt.s(Modifier, Dp(28f))
      val color = ZenColor.cardBackground()
      val elevation = Dp(0f)
      CardKt.a(cardModifier, o.g_2.c(Dp(5f)), color, 0L, null, elevation,
          PlanningScreenSingletons.icon, p1, 1769862, 24)
      p1.endReplaceableGroup()
      p1.endReplaceableGroup()
      // The node must close after its two inner groups and before the two outer ones.
      p1.endNode()
      p1.endReplaceableGroup()
      p1.endReplaceableGroup()
    } else {
      p1.skipToGroupEnd()
    }
  }
}
