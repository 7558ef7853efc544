/*
 * Places ComposableSingletonsTextFieldsKt.demo9 inside a Material3 Surface built with
 * Modifier.s(300.dp) and colorScheme.c(), and exposes the result as a @Composable () -> Unit
 * object.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.s
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import dimension.dp

internal object ComposableSingletonsTextFieldsKtClosure2 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.s(300.dp),
            color = MaterialTheme.colorScheme.c(),
            content = ComposableSingletonsTextFieldsKt.demo9
        )
    }
}
