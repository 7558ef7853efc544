/*
 * Adapts a no-argument dismiss callback into an (Offset) -> Unit that ignores the offset and calls
 * onDismiss each time.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.ui.geometry.Offset

internal class ModalBottomSheetScrimDismissModifierClosure2x1x1(
    private val onDismiss: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) = onDismissed(offset)

    private fun onDismissed(@Suppress("UNUSED_PARAMETER") offset: Offset) =
        onDismiss()
}
