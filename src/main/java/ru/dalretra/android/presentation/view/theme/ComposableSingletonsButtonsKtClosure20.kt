/*
 * Hosts loginButtonsContent on a Surface with no colour argument, so Surface's default colour
 * applies.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

internal val ComposableSingletonsButtonsKtClosure20: @Composable () -> Unit = {
    Surface(
        content = `ComposableSingletons$ButtonsKt`.loginButtonsContent,
    )
}
