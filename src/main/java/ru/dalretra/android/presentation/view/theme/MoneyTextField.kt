/*
 * Implements a Compose money input field that keeps its own text, selection, focus and formatting
 * state and converts between an Amount and the text being edited. A new sum from the caller
 * rewrites the text: fully formatted when the field is unfocused, or in editable form when it is
 * focused. Edits and focus changes are handed to closure objects that receive the same state
 * holders, so they read and write the values this function renders. Two helpers work in opposite
 * directions: one turns an amount into editable text, and the other parses typed text back into a
 * Decimal through the Calculator.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalTextInputService
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import kotlinx.coroutines.Job
import amount.Amount
import app.budget.Instrument2.Data as Currency2
import ru.dalretra.mobile.platform.SignDisplay
import ru.dalretra.android.support.Calculator
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.format
import java.util.Locale

/**
 * The default is null. Unless an ancestor provides a service, the field below therefore provides
 * null as its LocalTextInputService.
 */
internal val LocalCalculatorInputService = staticCompositionLocalOf<TextInputService?> { null }

@Composable
fun MoneyTextField(
    sum: Amount<Currency2>,
    locale: Locale2,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = ZenTypography.subtitleStyle,
    hintSum: Amount<Currency2> = sum.copy(sum = Decimal.ZERO),
    focusRequester: FocusRequester = remember { FocusRequester() },
    isSelected: Boolean = false,
    colors: TextFieldColors = underlinedTextFieldColors(),
    contentPadding: PaddingValues = TextFieldDefaults.contentPaddingWithoutLabel(),
    format: (Amount<Currency2>) -> String = {
        it.format(locale = locale)
    },
    onSumChanged: Function1<Amount<Currency2>, Unit>
) {
    // Each value is kept as a MutableState holder and not only as a delegated var. The closures
    // built below take the holders themselves, so they share these exact values with this
    // function.
    val sumValueState = remember { mutableStateOf(sum) }
    var sumValue by sumValueState
    val textState = remember { mutableStateOf(format(sum)) }
    var text by textState
    val isFormattingSumState = remember { mutableStateOf(false) }
    var isFormattingSum by isFormattingSumState
    val isFocusedState = remember { mutableStateOf(false) }
    val isFocused by isFocusedState
    // This is keyed on sum, so it reruns whenever the caller passes a new amount. The comparison
    // skips the rewrite when the new sum equals the one already held. The isFormattingSum flag is
    // raised before the text is replaced.
    LaunchedEffect(sum) {
        if (sum != sumValue) {
            sumValue = sum
            isFormattingSum = true
            text = if (!isFocused) {
                format(sum)
            } else {
                formatEditableSum(sum, locale)
            }
        }
    }
    val selectionState = remember { mutableStateOf(TextRange.Zero) }
    var selection by selectionState
    // When isSelected becomes true, the cursor collapses to the end of the text; for example, text
    // "1500" gives TextRange(4). When it becomes false, the selection is left as it is.
    LaunchedEffect(isSelected) {
        if (isSelected) {
            selection = TextRange(text.length)
        }
    }
    // The field uses the calculator input service instead of the platform one
    CompositionLocalProvider(
        LocalTextInputService provides LocalCalculatorInputService.current
    ) {
        val coroutinesScope = rememberCoroutineScope()
        // Holds the last job launched in coroutinesScope, and is null until one exists. It is
        // shared by both closures.
        val formatterJobState = remember { mutableStateOf<Job?>(null) }

        // The value is rebuilt on every composition from the current text and selection states.
        UnderlinedTextField(
            value = TextFieldValue(text, selection),
            onValueChange = MoneyTextFieldMoneyTextFieldClosure5x2(
                coroutinesScope,
                isFormattingSumState,
                textState,
                formatterJobState,
                sum,
                onSumChanged,
                sumValueState,
                selectionState
            ),
            modifier = modifier.then(
                Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged(
                        MoneyTextFieldMoneyTextFieldClosure5x1(
                            sum,
                            onSumChanged,
                            format,
                            locale,
                            isFocusedState,
                            isFormattingSumState,
                            formatterJobState,
                            textState,
                            sumValueState
                        )
                    )
            ),
            textStyle = textStyle,
            placeholder = { MoneyTextFieldMoneyTextFieldClosure5x3(format, hintSum, textStyle, modifier, 0)() },
            colors = colors,
            contentPadding = contentPadding
        )
    }
}

// Editable form of the sum: formatted amount with all separator spaces removed
internal fun formatEditableSum(sum: Amount<Currency2>, locale: Locale2): String {
    // The amount is formatted without any sign, so a negative amount loses its minus. Every
    // Unicode separator character, including no-break spaces, is then removed; for example, "1
    // 500,5" becomes "1500,5".
    return sum.sum.format(sign = SignDisplay.NEVER, locale = locale).replace("\\p{Z}".toRegex(), "")
}

// Strips spaces and direction marks, normalizes the minus sign and evaluates the expression
internal fun parseDecimal(s: String): Decimal? = try {
    // Whitespace and right-to-left/left-to-right marks are removed, and U+2212 minus becomes an
    // ASCII hyphen. For example, "−12 + 3" becomes "-12+3".
    val replaced = s.replace("[\\s]".toRegex(), "")
        .replace("[\\u200F\\u200E]".toRegex(), "")
        .replace("[\\u2212]".toRegex(), "-")
    // The expression is evaluated with the device's default Locale, not the field's Locale2.
    Decimal(Calculator.evaluate(replaced, Locale.getDefault()))
} catch (e: Exception) {
    // Any exception, whether from evaluation or from building the Decimal, becomes null, so
    // callers must handle a missing value.
    null
}
