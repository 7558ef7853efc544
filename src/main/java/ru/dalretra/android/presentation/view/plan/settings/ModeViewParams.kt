/*
 * Sizing and colour presets for a mode tile. The private constructor means instances come only
 * from the two factories below.
 */
package ru.dalretra.android.presentation.view.plan.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor

internal data class ModeViewParams private constructor(
    val size: Dp,
    val borderColor: Color,
    val imageSize: Dp,
    val titlePadding: Dp,
) {

    companion object {
        fun createSmall() = ModeViewParams(
            size = 154.dp,
            borderColor = ZenColor.SeparatorAndBorder.separator,
            imageSize = 54.dp,
            titlePadding = 14.dp,
        )

        /**
         * The large preset has a 10 dp larger size (164 vs 154), a 6 dp larger image, 2 dp more
         * title padding, and a secondary-text border instead of the separator colour.
         */
        fun createLarge() = ModeViewParams(
            size = 164.dp,
            borderColor = ZenColor.Text.secondary,
            imageSize = 60.dp,
            titlePadding = 16.dp,
        )
    }
}
