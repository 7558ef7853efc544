/*
 * Shows three CalculatorKeyboardTextField instances stacked in a Column so they can be compared
 * side by side. Each gets a fixed Amount in the same RUB Instrument.Currency and the Locale2
 * ru/RU. The object is itself a @Composable () -> Unit, so callers use it as composable content
 * instead of calling a named function.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.h
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import budget.Instrument
import amount.Amount
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Locale2

internal object ComposableSingletonsTextFieldsKtClosure11 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            // Labelled field that starts at 1_000_000_000. Its onValueChange only prints the new
            // value and ignores keyboardAction, so nothing here keeps edits.
            CalculatorKeyboardTextField(
                modifier = Modifier.h(),
                label = "Some value",
                initialValue = Amount(Decimal(1_000_000_000), Instrument.Currency("1", "RUB", "\u20bd")),
                onValueChange = { newValue, keyboardAction ->
                    println("Amount: $newValue")
                },
                isPositiveOnly = false,
                locale = Locale2("ru", "RU"),
                -1
            )

            // Same starting amount with an empty label, to show the field without label text.
            CalculatorKeyboardTextField(
                modifier = Modifier.h(),
                label = "",
                initialValue = Amount(Decimal(1_000_000_000), Instrument.Currency("1", "RUB", "\u20bd")),
                onValueChange = { newValue, keyboardAction ->
                    println("Amount: $newValue")
                },
                isPositiveOnly = false,
                locale = Locale2("ru", "RU"),
                -1
            )

            // Empty label and Decimal.ZERO as the starting value, to cover the zero-amount case.
            CalculatorKeyboardTextField(
                modifier = Modifier.h(),
                label = "",
                initialValue = Amount(Decimal.ZERO, Instrument.Currency("1", "RUB", "\u20bd")),
                onValueChange = { newValue, keyboardAction ->
                    println("Amount: $newValue")
                },
                isPositiveOnly = false,
                locale = Locale2("ru", "RU"),
                -1
            )
        }
    }
}
