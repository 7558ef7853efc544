package ru.dalretra.android.presentation.view.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight

import androidx.compose.ui.unit.sp
import ru.dalretra.android.R

/**
 * Типографика приложения: стили текста для Compose-экранов.
 */
object ZenTypography {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */

    /**
     * Regular-size styles. Each getter returns a field whose name may differ from its own, so
     * check the field before reusing a style.
     */
    object RegularTextStyles {

        val largeTitleStyle get() = largeTitle
        val sectionTitleStyle get() = sectionTitle
        /**
         * Returns caption: 14sp, line height 18sp, letter spacing -0.3sp.
         */
        val subtitleStyle get() = caption

        /**
         * Returns labelLarge: 16sp, line height 20sp.
         */
        val bodyLargeStyle get() = labelLarge
        /**
         * Returns subtitle: 18sp, line height 22sp.
         */
        val bodySmallStyle get() = subtitle
        val footnoteStyle get() = footnote
        /**
         * Returns overline: 14sp, line height 16sp.
         */
        val labelLargeStyle get() = overline

        val labelSmallStyle get() = labelSmall

        /**
         * Returns bodyLarge: 18sp, line height 24sp.
         */
        val captionStyle get() = bodyLarge

        // TextStyles
        val largeTitle =
                TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 28.sp)

        /**
         * Same size, spacing and line height as largeTitle; only the weight differs.
         */
        val sectionTitle =
                TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 28.sp)

        val subtitle =
                TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 22.sp)


        val bodyLarge =
                TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 24.sp)
        val bodySmall =
                TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Light, letterSpacing = (-0.2).sp, lineHeight = 20.sp)

        // 16sp / lh=20 / ls=-0.2sp
        val labelLarge =
                TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 20.sp)

        // 16sp / lh=20 / ls=-0.2sp
        val labelSmall =
                TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 20.sp)

        // 14sp / lh=18 / ls=-0.3sp
        val caption =
                TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 18.sp)


        /**
         * Line height 16sp is only 2sp above the 14sp font, tighter than the other 14sp style.
         */
        val overline =
                TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 16.sp)

        // 12sp / lh=16
        val hint =
                TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 16.sp)

        // 12sp / lh=14
        val footnote =
                TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp)
    }

    /**
     * Compact-size styles. Only title, caption, body and hint have getters; the other fields are
     * not reachable from outside this class.
     */
    object CompactTextStyles {
        private val headline =
                TextStyle(fontSize = 32.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 34.sp)
        /**
         * Uses a different trailing mask and 0L spacing from the regular styles, so letter spacing
         * is not set here.
         */
        val title =
                TextStyle(fontSize = 28.sp, fontWeight = FontWeight.SemiBold, lineHeight = 32.sp)
        val body =
                TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
        val caption =
                TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp)
        private val label =
                TextStyle(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, lineHeight = 32.sp)
        val overline =
                TextStyle(fontSize = 20.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp)
        private val button =
                TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 24.sp)
        val hint =
                TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 20.sp)
    }

    /**
     * Builds a new TextStyle on every call, with the same values as the regular caption style:
     * 14sp, line height 18sp, spacing -0.3sp.
     */
    val largeTitleStyle
        get() = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 18.sp)

    /**
     * Copies the regular label-large style (14sp, line height 16sp) with the sheet colour and line
     * height raised to 18sp.
     */
    val sectionTitleStyle
        get() = RegularTextStyles.labelLargeStyle.copy(color = ZenColor.sheet, lineHeight = 18.sp)

    /**
     * Copies the regular label-small style (16sp, line height 20sp) with the accent colour and
     * line height lowered to 16sp.
     */
    val subtitleStyle
        get() = RegularTextStyles.labelSmallStyle.copy(color = ZenColor.accent, lineHeight = 16.sp)
}

/**
 * App text styles built on one Roboto family, each bound to a palette color.
 * The family maps each weight to a bundled font file; the italic file adds a style so italic
 * text does not fall back to a synthesized slant.
 */
private val RobotoFamily = FontFamily(Font(R.font.roboto_regular), Font(R.font.roboto_medium, FontWeight.Medium), Font(R.font.roboto_light, FontWeight.Light), Font(R.font.roboto_bold, FontWeight.Bold), Font(R.font.roboto_thin, FontWeight.Thin), Font(R.font.roboto_italic, FontWeight.Normal, FontStyle.Italic))

val labelSmall
    get() = TextStyle(color = ZenColor.sheet, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp)

/**
 * Uses the same mask as most styles below, which differs from the label above because line
 * height is passed here.
 */
val labelCaps
    get() = TextStyle(color = ZenColor.sheet, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 10.sp)

val title
    get() = TextStyle(color = ZenColor.accent, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 18.sp)

val titleSecondary
    get() = TextStyle(color = ZenColor.accent, fontSize = 18.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 18.sp)

val subhead
    get() = TextStyle(color = ZenColor.accent, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 18.sp)

val bodySmall
    get() = TextStyle(color = ZenColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 18.sp)

val bodySmallSecondary
    get() = TextStyle(color = ZenColor.primary, fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 18.sp)

val bodyGray
    get() = TextStyle(color = ZenColor.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 18.sp)

val headlineXL
    get() = TextStyle(color = ZenColor.accent, fontSize = 32.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 34.sp)

val subtitle
    get() = TextStyle(color = ZenColor.accent, fontSize = 16.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 20.sp)

val subtitleSecondary
    get() = TextStyle(color = ZenColor.sheet, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 20.sp)

val caption
    get() = TextStyle(color = ZenColor.sheet, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp, lineHeight = 14.sp)

/**
 * Letter spacing is 0 and marked as default, hence a different mask from the captions above
 * that set -0.2 sp.
 */
val captionAccent
    get() = TextStyle(color = ZenColor.sheet, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp)

val captionLight
    get() = TextStyle(color = ZenColor.scrim, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 14.sp)

val bodyMedium
    get() = TextStyle(color = ZenColor.accent, fontSize = 16.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.2).sp, lineHeight = 18.sp)

val bodyLight
    get() = TextStyle(color = ZenColor.scrim, fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 14.sp)

val bodyAccent
    get() = TextStyle(color = ZenColor.sheet, fontSize = 14.sp, fontWeight = FontWeight.Normal, letterSpacing = (-0.3).sp, lineHeight = 18.sp)

/**
 * Sets only color, size and weight; every other attribute stays at default.
 */
val overline
    get() = TextStyle(color = ZenColor.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
