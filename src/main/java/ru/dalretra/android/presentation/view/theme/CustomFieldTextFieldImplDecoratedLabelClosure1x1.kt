/*
 * Draws a text field's label with a text style and a label color that depend on how far the label
 * animation has run.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.lerp

internal class CustomFieldTextFieldImplDecoratedLabelClosure1x1(
    private val labelProgress: Float,
    private val colors: TextFieldColors,
    private val enabled: Boolean,
    private val inputState: InputPhase,
    private val isError: Boolean,
    private val interactionSource: InteractionSource,
    private val dirty: Int,
    private val dirty1: Int,
    private val dirty2: Int,
    private val label: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The style is blended from overline to labelSmall by labelProgress: 0 gives overline, 1
        // gives labelSmall, and 0.5 lies halfway between them.
        val it = lerp(overline, labelSmall, labelProgress)
        // The error flag is forced to false while the field is unfocused and empty, so an empty,
        // idle field never gets the error label color.
        val l = colors.labelColor(
            enabled,
            if (inputState == InputPhase.UnfocusedEmpty) false else isError,
            interactionSource
        ).value
        Decoration(
            l,
            it,
            content = label
        )
    }
}
