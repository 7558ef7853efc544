/*
 * Stacks two UnderlinedTextField instances in a Column so a filled field can be seen next to an
 * empty one.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.h
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue

internal object ComposableSingletonsTextFieldsKtClosure4 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column {
            // Both fields use a no-op onValueChange and always receive the same fixed
            // TextFieldValue, so nothing here stores typed text.
            UnderlinedTextField(
                value = TextFieldValue("Hello, world!"),
                onValueChange = { },
                modifier = Modifier.h()
            )
            // The empty field gets its label content from ComposableSingletonsTextFieldsKt.demo11.
            UnderlinedTextField(
                value = TextFieldValue(""),
                onValueChange = { },
                modifier = Modifier.h(),
                label = ComposableSingletonsTextFieldsKt.demo11
            )
        }
    }
}
