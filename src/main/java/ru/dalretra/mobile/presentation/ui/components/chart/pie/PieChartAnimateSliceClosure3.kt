/*
 * Animates a slice's color toward the value sliceColor derives from its segment, config and depth.
 * The animation spec depends on whether a selection config is given.
 */
package ru.dalretra.mobile.presentation.ui.components.chart.pie

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope
import unnamed.AnimatedSlice
import unnamed.PieChartConfig
import unnamed.PieChartSelectionConfig
import unnamed.SegmentData
import unnamed.Selectable
import unnamed.SelectionAnimationConfig
import unnamed.defaultAnimationSpec

/**
 * Анимирует цвет слайса; спецификация зависит от того, выбран ли сегмент.
 */
internal class PieChartAnimateSliceClosure3(
    private val selectionConfig: PieChartSelectionConfig?,
    private val segmentData: SegmentData,
    private val animated: AnimatedSlice,
    private val config: PieChartConfig,
    private val depth: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // With a selection config, the segment must be Selectable and the config a
        // SelectionAnimationConfig, or these casts throw.
        val spec: AnimationSpec<Color> = if (selectionConfig != null) {
            val selected = (segmentData as Selectable).isSelected
            val selection = selectionConfig as SelectionAnimationConfig
            // Selected segments use selectedSpec and all others use unselectedSpec.
            if (selected) selection.selectedSpec else selection.unselectedSpec
        } else {
            // Without a selection config, selection state plays no part and the default spec is
            // used.
            defaultAnimationSpec()
        }
        // The target color is computed when invoke runs, so it reflects the segment data and depth
        // at that moment.
        animated.color.animateTo(sliceColor(segmentData, config, depth), spec)
    }
}
