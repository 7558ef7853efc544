/*
 * Places the ComposableSingletonsButtonsKtClosure24 tonal button column on a Material 3 Surface
 * using the Surface's default colors.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal object ComposableSingletonsButtonsKtClosure25 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            content = ComposableSingletonsButtonsKtClosure24,
        )
    }
}
