/*
 * Wraps composable content so that LocalContentAlpha is provided for it, using contentAlpha when
 * it is set.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

internal class CustomFieldDecorationColorAndEmphasisClosure1x1(
    private val contentAlpha: Float?,
    private val content: @Composable () -> Unit,
    private val dirty: Int,
    private val contentColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // An explicit alpha wins over the color's own alpha: 0.38 with an opaque contentColor
        // still gives 0.38.
        if (contentAlpha != null) {
            CompositionLocalProvider(LocalContentAlpha provides contentAlpha, content = content)
        } else {
            // Without an explicit alpha, the alpha of the content color is used
            CompositionLocalProvider(LocalContentAlpha provides contentColor.alpha, content = content)
        }
    }
}
