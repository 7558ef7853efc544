package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Stateless singleton holding solid-button colors that must be read inside composition.
 */
internal object SolidButtonColors {
    val text: Color
        @Composable get() = MaterialTheme.colorScheme.onPrimary

    /**
     * Unlike the text color, this one comes from the app palette rather than the Material theme.
     */
    val disabledBackground: Color
        @Composable get() = ZenColor.Background.secondary

    val disabledText: Color
        @Composable get() = ZenColor.Text.disabled
}
