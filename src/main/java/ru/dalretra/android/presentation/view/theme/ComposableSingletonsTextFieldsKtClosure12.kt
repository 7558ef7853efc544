/*
 * Wraps the shared content ComposableSingletonsTextFieldsKt.demo7 in a Material3 Surface that uses
 * Modifier.s(300.dp) and colorScheme.c(), and exposes the result as invokable composable content.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.s
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dimension.dp

internal object ComposableSingletonsTextFieldsKtClosure12 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.s(300.dp),
            color = MaterialTheme.colorScheme.c(),
            content = ComposableSingletonsTextFieldsKt.demo7
        )
    }
}
