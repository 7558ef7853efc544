/*
 * Renders ComposableSingletonsButtonsKtClosure2 inside a Material 3 Surface, which provides the
 * background and content color.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsButtonsKtClosure3 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            content = ComposableSingletonsButtonsKtClosure2,
        )
    }
}
