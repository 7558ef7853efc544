/*
 * Draws the error label using the placeholder color for the given enabled state and the
 * captionLight style.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.Composable

internal class CustomFieldTextFieldImplErrorLabelClosure1x1(
    private val colors: TextFieldColors,
    private val enabled: Boolean,
    private val dirty: Int,
    private val dirty2: Int,
    private val errorLabel: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val value = colors
            .placeholderColor(enabled)
            .value
        Decoration(
            value,
            captionLight,
            content = errorLabel
        )
    }
}
