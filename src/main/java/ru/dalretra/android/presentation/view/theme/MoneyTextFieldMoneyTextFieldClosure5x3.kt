/*
 * Draws the placeholder for the money field. It runs the hint sum through the supplied formatter
 * and shows the result in the field's text style, with the disabled field colour.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import amount.Amount
import app.budget.Instrument2.Data as Currency2

internal class MoneyTextFieldMoneyTextFieldClosure5x3(
    private val format: (sum: Amount<Currency2>) -> String,
    private val hintSum: Amount<Currency2>,
    private val textStyle: TextStyle,
    private val modifier: Modifier,
    private val dirty: Int
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Only the colour of the given style is replaced, so the font and size match the field's
        // own text.
        Text(
            modifier = modifier,
            text = format(hintSum),
            style = textStyle.copy(color = ZenColor.Fields.disabled),
        )
    }
}
