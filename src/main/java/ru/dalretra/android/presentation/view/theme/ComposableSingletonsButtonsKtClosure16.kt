/*
 * Places the shared surfaceContent composable on a Material Surface whose colour is taken from
 * MaterialTheme.colorScheme.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val ComposableSingletonsButtonsKtClosure16: @Composable () -> Unit = {
    Surface(
        color = MaterialTheme.colorScheme.c(),
        content = `ComposableSingletons$ButtonsKt`.surfaceContent,
    )
}
