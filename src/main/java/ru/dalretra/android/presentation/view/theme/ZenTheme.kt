package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * The app's Compose theme: switches ZenColor to the system's light or dark palette, then hands
 * its colors to Material.
 */
@Composable
fun ZenTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    if (dark) ZenColor.DarkColors() else ZenColor.LightColors()
    val scheme = if (dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(
        colorScheme = scheme.copy(
            primary = ZenColor.primary,
            background = ZenColor.Background.base,
            surface = ZenColor.Background.base,
            onBackground = ZenColor.Text.primary,
            onSurface = ZenColor.Text.primary,
            error = ZenColor.Fields.errorText
        ),
        content = content
    )
}
