/*
 * Builds the app's Material 3 theme. ZenTheme chooses the dark or light branch, switches
 * ZenColor's palette, and then builds the matching color scheme. It wraps the content in
 * MaterialTheme with that scheme and the Zen typography. The two scheme builders pass the same
 * ZenColor member for every role they set. They read those members when called, so call order
 * inside ZenTheme decides which values they see.
 */
package ru.dalretra.mobile.presentation.view.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import ru.dalretra.android.presentation.view.theme.ZenTypography.RegularTextStyles

/**
 * darkTheme defaults to the system dark-mode setting read during composition; passing it
 * explicitly forces a mode, e.g. darkTheme = true always takes the dark branch. The palette switch
 * runs each time this body recomposes.
 */
@Composable
public fun ZenTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // ZenColor's palette is switched before its colors are read into the scheme
    val colorScheme = if (darkTheme) {
        ZenColor.DarkColors()
        // This is the branch's value; whatever DarkColors() returns is discarded, since only its
        // effect on ZenColor is needed here.
        zenDarkColorScheme()
    } else {
        ZenColor.LightColors()
        // As in the dark branch, LightColors() is called only for its effect, and this call
        // supplies the scheme.
        zenLightColorScheme()
    }
    // Content reaches the chosen values through MaterialTheme.colorScheme and
    // MaterialTheme.typography.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = zenTypography()
    ) {
        content()
    }
}

/**
 * Several roles share one member, e.g. primary, tertiary and tertiaryContainer all use
 * ButtonLink.text, and error and errorContainer both use Fields.placeholder. Any role not passed
 * here takes lightColorScheme's default.
 */
public fun zenLightColorScheme(): ColorScheme = lightColorScheme(
    primary = ZenColor.ButtonLink.text, onPrimary = ZenColor.ButtonSolid.label, primaryContainer = ZenColor.Background.base, onPrimaryContainer = ZenColor.Text.primary, inversePrimary = ZenColor.SnackbarAndSuggestToast.text, secondary = ZenColor.Palette.mist, onSecondary = ZenColor.ButtonSolid.label,
    secondaryContainer = ZenColor.Palette.mist,             onSecondaryContainer = ZenColor.Text.primary,

    tertiary = ZenColor.ButtonLink.text, onTertiary = ZenColor.ButtonSolid.label, tertiaryContainer = ZenColor.ButtonLink.text,
    onTertiaryContainer = ZenColor.ButtonSolid.label, background = ZenColor.Background.base,

    onBackground = ZenColor.Text.primary, surface = ZenColor.Background.screen, onSurface = ZenColor.Text.primary,

    surfaceVariant           = ZenColor.SeparatorAndBorder.separator, onSurfaceVariant = ZenColor.ButtonSolid.label,
    surfaceTint = ZenColor.ButtonBorder.fill,   inverseSurface = ZenColor.SnackbarAndSuggestToast.background,

    inverseOnSurface = ZenColor.SnackbarAndSuggestToast.action,

    error = ZenColor.Fields.placeholder,             onError = ZenColor.ButtonSolid.label,

    errorContainer = ZenColor.Fields.placeholder,

    onErrorContainer = ZenColor.Text.primary, outline = ZenColor.Background.card,
    outlineVariant = ZenColor.SeparatorAndBorder.shade, scrim = ZenColor.scrim
)

/**
 * Keeps role-for-role parity with zenLightColorScheme, so a mapping changed in one should be
 * mirrored in the other. Roles not passed fall back to darkColorScheme's defaults.
 */
public fun zenDarkColorScheme(): ColorScheme = darkColorScheme(
    primary = ZenColor.ButtonLink.text, onPrimary = ZenColor.ButtonSolid.label, primaryContainer = ZenColor.Background.base, onPrimaryContainer = ZenColor.Text.primary, inversePrimary = ZenColor.SnackbarAndSuggestToast.text, secondary = ZenColor.Palette.mist, onSecondary = ZenColor.ButtonSolid.label,
    secondaryContainer = ZenColor.Palette.mist,             onSecondaryContainer = ZenColor.Text.primary,

    tertiary = ZenColor.ButtonLink.text, onTertiary = ZenColor.ButtonSolid.label, tertiaryContainer = ZenColor.ButtonLink.text,
    onTertiaryContainer = ZenColor.ButtonSolid.label, background = ZenColor.Background.base,

    onBackground = ZenColor.Text.primary, surface = ZenColor.Background.screen, onSurface = ZenColor.Text.primary,

    surfaceVariant           = ZenColor.SeparatorAndBorder.separator, onSurfaceVariant = ZenColor.ButtonSolid.label,
    surfaceTint = ZenColor.ButtonBorder.fill,   inverseSurface = ZenColor.SnackbarAndSuggestToast.background,

    inverseOnSurface = ZenColor.SnackbarAndSuggestToast.action,

    error = ZenColor.Fields.placeholder,             onError = ZenColor.ButtonSolid.label,

    errorContainer = ZenColor.Fields.placeholder,

    onErrorContainer = ZenColor.Text.primary, outline = ZenColor.Background.card,
    outlineVariant = ZenColor.SeparatorAndBorder.shade, scrim = ZenColor.scrim
)

/**
 * Only labelLarge comes from RegularTextStyles; every other style keeps Material 3's default
 * Typography value.
 */
public fun zenTypography(): Typography = Typography(
    labelLarge = RegularTextStyles.labelLarge
)
