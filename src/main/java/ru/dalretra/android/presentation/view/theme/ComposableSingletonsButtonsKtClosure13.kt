/*
 * Hosts the magenta blur-layout box in a Surface colored with the current MaterialTheme
 * background.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val ComposableSingletonsButtonsKtClosure13: @Composable () -> Unit = {
    Surface(
        color = MaterialTheme.colorScheme.background,
        content = ComposableSingletonsButtonsKtClosure11
    )
}
