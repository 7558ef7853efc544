/*
 * Supplies BoxScope content made of a full-width filled button with an empty click handler, which
 * the blur layout preview below passes as its content.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val ComposableSingletonsButtonsKtClosure10: @Composable BoxScope.() -> Unit = {
    ZenFilledButton(
        modifier = Modifier.fillMaxWidth(),
        label = "Отменить автопродление",
        onClick = {}
    )
}
