/*
 * Shows a single PasswordTextField and passes only a modifier, so every other parameter keeps its
 * default.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.h
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsTextFieldsKtClosure7 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PasswordTextField(
            modifier = Modifier.h()
        )
    }
}
