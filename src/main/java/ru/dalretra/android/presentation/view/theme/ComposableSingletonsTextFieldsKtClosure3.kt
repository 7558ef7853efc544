/*
 * Emits one Material3 Text that holds a fixed, hard-coded format hint string and nothing else.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTextFieldsKtClosure3 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = "Формат: 79991111111"
        )
    }
}
