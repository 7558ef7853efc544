/*
 * Draws a text field's placeholder, faded by an alpha progress, with the placeholder color of the
 * given colors.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

internal class CustomFieldTextFieldImplDecoratedPlaceholderClosure1x1(
    private val placeholderAlphaProgress: Float,
    private val colors: TextFieldColors,
    private val enabled: Boolean,
    private val dirty: Int,
    private val dirty2: Int,
    private val placeholder: @Composable () -> Unit,
    private val dirty1: Int
) : @Composable (Modifier) -> Unit {
    @Composable
    override fun invoke(modifier: Modifier) {
        // The Box applies the alpha to the whole placeholder, so progress 0 hides it and 1 shows
        // it fully.
        Box(modifier.alpha(placeholderAlphaProgress)) {
            // The placeholder color depends only on enabled, not on the error or focus state.
            val value = colors.placeholderColor(enabled).value
            Decoration(
                value,
                MaterialTheme.typography.c(),
                content = placeholder
            )
        }
    }
}
