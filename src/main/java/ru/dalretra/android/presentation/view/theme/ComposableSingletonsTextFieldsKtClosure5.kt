/*
 * Wraps ComposableSingletonsTextFieldsKt.demo12 in a Material3 Surface coloured by
 * colorScheme.c(). Unlike the sibling wrappers it passes no modifier, so the Surface uses its
 * default one.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTextFieldsKtClosure5 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            color = MaterialTheme.colorScheme.c(),
            content = ComposableSingletonsTextFieldsKt.demo12
        )
    }
}
