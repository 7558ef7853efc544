/*
 * Wraps the column of button variants in a Surface with default parameters.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val ComposableSingletonsButtonsKtClosure12: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsButtonsKtClosure)
}
