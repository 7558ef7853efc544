/*
 * Holds the app's colour palette for Jetpack Compose as one object with nested groups
 * (backgrounds, buttons, fields, text, icons and so on). Most colours are backed by Compose
 * snapshot state, so a composable that reads one is recomposed when it changes. DarkColors and
 * LightColors rewrite the top-level state colours and then call the same-named function on each
 * themed nested group in a fixed order, so one call switches the whole palette. Plain val colours
 * sit beside the state ones and stay the same in both themes. Getter functions return the same
 * values as the properties they share a name with.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

object ZenColor {

    // Theme-dependent colors, switched by DarkColors() and LightColors()
    var background by mutableStateOf(Color(0xFFFFFFFF))
        private set
    var secondaryBackground by mutableStateOf(Color(0xFF414141))
        private set
    var accent by mutableStateOf(Color(0xFF151516))
        private set
    var border by mutableStateOf(Color(0xFF414141))
        private set
    var divider by mutableStateOf(Color(0xFFFFFFFF))
        private set
    var hover by mutableStateOf(Color(0xFF414141))
        private set
    var pressed by mutableStateOf(Color(0xFFF5F5FA))
        private set
    var primary by mutableStateOf(Color(0xFF415CDE))
        private set
    var onPrimary by mutableStateOf(Color(0xFF151516))
        private set
    var secondary by mutableStateOf(Color(0xFFDFDBEF))
        private set
    var tint by mutableStateOf(Color(0xFFF5F5FA))
        private set
    var overlay by mutableStateOf(Color(0xFFEDEDF5))
        private set
    var error by mutableStateOf(Color(0xFFFF0000))
        private set
    var success by mutableStateOf(Color(0xFF151516))
        private set
    var warning by mutableStateOf(Color(0xFFEDEDF5))
        private set
    var info by mutableStateOf(Color(0xFFFFDD77))
        private set
    var muted by mutableStateOf(Color(0xFF414141))
        private set
    var highlight by mutableStateOf(Color(0xFFEDEDF5))
        private set
    var selected by mutableStateOf(Color(0xFFF5F5FA))
        private set
    /**
     * The alpha byte 0x80 is 128 of 255, so this colour draws at about 50% opacity over whatever
     * lies beneath.
     */
    var disabled by mutableStateOf(Color(0x80FFDD77))
        private set

    /**
     * From here down the colours are plain vals, not snapshot state: no theme switch changes them,
     * and reading them subscribes a composable to nothing.
     */
    val sheet = Color(0xFF91929A)
    /**
     * Alpha 0x80 gives black at about 50% opacity.
     */
    val shadow = Color(0x80000000)
    /**
     * The alpha byte is 0x00, so this colour draws fully transparent whatever its RGB part holds.
     */
    val white = Color(0x00FFFFFF)
    private val hairline = Color(0xFF415CDE)
    val inactive = Color(0xFFDFE0E7)
    val onSurface = Color(0xFF91929A)
    val scrim = Color(0xFFEC433D)
    val gray = Color(0xFFFDECEC)
    val lightGray = Color(0xFF50BC75)
    private val bright = Color(0xFFFFDD77)
    /**
     * Alpha 0x4D is 77 of 255, so this colour draws at about 30% opacity.
     */
    val translucent = Color(0x4DFFDD77)
    val black = Color(0xFF44A649)
    private val ink = Color(0xFF96D7AC)
    private val mist = Color(0xFF2E78AE)
    val solidWhite = Color(0xFFFFFFFF)
    val lightLavender = Color(0xFFDFDBEF)
    /**
     * Alpha 0xB3 is 179 of 255, so this black draws at about 70% opacity and covers more than
     * shadow does.
     */
    val darkScrim = Color(0xB3000000)
    val paleLavender = Color(0xFFDFDBEF)

    @Composable
    fun DarkColors() {
        error = Color(0xFFFFFFFF)
        background = Color(0xFF100E0E)
        secondaryBackground = Color(0xFF2E2828)
        accent = Color(0xFFFAFAFA)
        border = Color(0xFFDADAE0)
        divider = Color(0xFF242222)
        hover = Color(0xFFFAFAFA)
        pressed = Color(0xFF434248)
        primary = Color(0xFF2D9CDB)
        tint = Color(0xFF434248)
        overlay = Color(0xFF434248)
        onPrimary = Color(0xFFFFFFFF)
        success = Color(0xFFFAFAFA)
        warning = Color(0xFF151516)
        highlight = Color(0xFF292828)
        selected = Color(0xFF292828)
        secondary = Color(0xFF434248)
        info = Color(0xFF2D9CDB)
        muted = Color(0xFFE2E2EA)
        disabled = Color(0xFFCFB462)
        ButtonSolid.DarkColors()
        ButtonLink.DarkColors()
        ButtonBorder.DarkColors()
        SeparatorAndBorder.DarkColors()
        Background.DarkColors()
        TabBar.DarkColors()
        SnackbarAndSuggestToast.DarkColors()
        Text.DarkColors()
        Icons.DarkColors()
        RadiobuttonAndCheckbox.DarkColors()
        Fields.DarkColors()
        Graphic.DarkColors()
    }

    /**
     * Mirror of DarkColors. It writes the light value of each top-level state colour and calls
     * LightColors on the same twelve groups in the same order. A group added to one of the two
     * functions has to be added to the other too; otherwise that group keeps whichever theme last
     * set it.
     */
    @Composable
    fun LightColors() {
        background = Color(0xFFFFFFFF)
        secondaryBackground = Color(0xFF414141)
        error = Color(0xFFFF0000)
        accent = Color(0xFF151516)
        border = Color(0xFF414141)
        divider = Color(0xFFFFFFFF)
        hover = Color(0xFF414141)
        pressed = Color(0xFFF5F5FA)
        selected = Color(0xFFF5F5FA)
        tint = Color(0xFFF5F5FA)
        overlay = Color(0xFFFFFFFF)
        primary = Color(0xFF415CDE)
        onPrimary = Color(0xFF151516)
        success = Color(0xFF151516)
        warning = Color(0xFFF5F5FA)
        secondary = Color(0xFFDFDBEF)
        info = Color(0xFFFFDD77)
        muted = Color(0xFF454545)
        highlight = Color(0xFFEDEDF5)
        disabled = Color(0x80FFDD77)
        ButtonSolid.LightColors()
        ButtonLink.LightColors()
        ButtonBorder.LightColors()
        SeparatorAndBorder.LightColors()
        Background.LightColors()
        TabBar.LightColors()
        SnackbarAndSuggestToast.LightColors()
        Text.LightColors()
        Icons.LightColors()
        RadiobuttonAndCheckbox.LightColors()
        Fields.LightColors()
        Graphic.LightColors()
    }

    /**
     * Each getter below just returns the current state value. Called during composition, it
     * subscribes the caller in the same way as reading the property directly.
     */
    fun success(): Color {
        return success
    }

    fun primary(): Color {
        return primary
    }

    fun background(): Color {
        return background
    }

    fun error(): Color {
        return error
    }

    fun warning(): Color {
        return warning
    }

    fun accent(): Color {
        return accent
    }

    fun divider(): Color {
        return divider
    }

    fun border(): Color {
        return border
    }

    fun pressed(): Color {
        return pressed
    }

    fun hover(): Color {
        return hover
    }

    fun secondary(): Color {
        return secondary
    }

    fun info(): Color {
        return info
    }

    fun muted(): Color {
        return muted
    }

    /**
     * Background surfaces. All of them are themed state except dark, which stays fixed.
     */
    object Background {
        var primary by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var base by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var elevated by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var overlay by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var secondary by mutableStateOf(Color(0xFFF5F5FA))
            private set
        var tertiary by mutableStateOf(Color(0xFFEDEDF5))
            private set
        var inverse by mutableStateOf(Color(0xFFEDEDF5))
            private set
        /**
         * A plain val, so dark() returns the same colour in both themes.
         */
        val dark = Color(0xFF434248)
        var sheet by mutableStateOf(Color(0xFFF5F5FA))
            private set
        var scrim by mutableStateOf(Color(0xFFFAFAFA))
            private set

        /**
         * Sets the dark background values. ZenColor.DarkColors calls it, and it can also run on
         * its own to switch only this group.
         */
        @Composable
        fun DarkColors() {
            primary = Color(0xFF100E0E)
            base = Color(0xFF100E0E)
            elevated = Color(0xFF242222)
            overlay = Color(0xFF201F1F)
            secondary = Color(0xFF434248)
            tertiary = Color(0xFF292828)
            inverse = Color(0xFF434248)
            sheet = Color(0xFF5E5D65)
            scrim = Color(0xFF201F1F)
        }

        @Composable
        fun LightColors() {
            primary = Color(0xFFFFFFFF)
            base = Color(0xFFFFFFFF)
            elevated = Color(0xFFFFFFFF)
            overlay = Color(0xFFFFFFFF)
            secondary = Color(0xFFF5F5FA)
            tertiary = Color(0xFFEDEDF5)
            inverse = Color(0xFFEDEDF5)
            sheet = Color(0xFFF5F5FA)
            scrim = Color(0xFFFAFAFA)
        }

        fun base(): Color {
            return base
        }

        fun elevated(): Color {
            return elevated
        }

        fun secondary(): Color {
            return secondary
        }

        fun dark(): Color {
            return dark
        }

        fun inverse(): Color {
            return inverse
        }

        fun scrim(): Color {
            return scrim
        }

        fun primary(): Color {
            return primary
        }

        fun overlay(): Color {
            return overlay
        }

        fun tertiary(): Color {
            return tertiary
        }
    }

    /**
     * Outline colours for bordered buttons, one per interaction state. All four are swapped by
     * theme. pressedOutline has no getter function and is reached through its property.
     */
    object ButtonBorder {
        var outline by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var hoverOutline by mutableStateOf(Color(0xFF414141))
            private set
        var disabledOutline by mutableStateOf(Color(0xFF151516))
            private set
        var pressedOutline by mutableStateOf(Color(0xFFF5F5FA))
            private set

        @Composable
        fun DarkColors() {
            outline = Color(0xFF100E0E)
            hoverOutline = Color(0xFF91929A)
            disabledOutline = Color(0xFFFAFAFA)
            pressedOutline = Color(0xFF434248)
        }

        @Composable
        fun LightColors() {
            outline = Color(0xFFFFFFFF)
            hoverOutline = Color(0xFF414141)
            disabledOutline = Color(0xFF151516)
            pressedOutline = Color(0xFFF5F5FA)
        }

        fun outline(): Color {
            return outline
        }

        fun hoverOutline(): Color {
            return hoverOutline
        }

        fun disabledOutline(): Color {
            return disabledOutline
        }
    }

    /** The text of a text button: the link button's colour. */
    fun textButtonColor(): Color = ButtonLink.text()

    /**
     * Text colours for link-style buttons. textButtonColor above reads text from here, so it
     * follows the theme too.
     */
    object ButtonLink {
        var text by mutableStateOf(Color(0xFF415CDE))
            private set
        var pressedText by mutableStateOf(Color(0xFF364DBE))
            private set
        var disabledText by mutableStateOf(Color(0xFFF5F5FA))
            private set

        @Composable
        fun DarkColors() {
            text = Color(0xFF2D9CDB)
            pressedText = Color(0xFF3EA6E1)
            disabledText = Color(0xFF434248)
        }

        @Composable
        fun LightColors() {
            text = Color(0xFF415CDE)
            pressedText = Color(0xFF364DBE)
            disabledText = Color(0xFFF5F5FA)
        }

        fun text(): Color {
            return text
        }
    }

    /**
     * Solid button colours. pressedFill and hoverFill are fixed vals that keep their value in both
     * themes. fill, text, border, pressedBorder and label are state that the theme functions swap.
     */
    object ButtonSolid {
        val pressedFill = Color(0xFFEC433D)
        var fill by mutableStateOf(Color(0xFFDB3630))
            private set
        val hoverFill = Color(0xFF415CDE)
        var text by mutableStateOf(Color(0xFF364DBE))
            private set
        var border by mutableStateOf(Color(0xFF151516))
            private set
        var pressedBorder by mutableStateOf(Color(0xFF364DBE))
            private set
        var label by mutableStateOf(Color(0xFFFFFFFF))
            private set

        @Composable
        fun DarkColors() {
            fill = Color(0xFFF34C46)
            text = Color(0xFF4C67EB)
            border = Color(0xFFFFFFFF)
            pressedBorder = Color(0xFFFAFAFA)
            label = Color(0xFF242222)
        }

        @Composable
        fun LightColors() {
            fill = Color(0xFFDB3630)
            text = Color(0xFF364DBE)
            border = Color(0xFF151516)
            pressedBorder = Color(0xFF364DBE)
            label = Color(0xFFFFFFFF)
        }

        fun pressedFill(): Color {
            return pressedFill
        }

        fun border(): Color {
            return border
        }

        fun hoverFill(): Color {
            return hoverFill
        }

        fun label(): Color {
            return label
        }
    }

    /**
     * Input field colours. Only outline and hint are themed state here. disabled and errorText are
     * fixed, and text and focused are computed from other state.
     */
    object Fields {
        /**
         * A computed getter with no backing field. Each access reads Text.primary, so the value
         * follows the theme without being stored twice, and a read during composition subscribes
         * to Text.primary.
         */
        val text get() = Text.primary
        /**
         * Aliases outline, so the focused colour changes whenever Fields.DarkColors or
         * Fields.LightColors writes outline.
         */
        val focused get() = outline
        val disabled = Color(0xFF91929A)
        var outline by mutableStateOf(Color(0xFF415CDE))
            private set
        val errorText = Color(0xFFEC433D)
        var hint by mutableStateOf(Color(0xFF151516))
            private set

        /**
         * Writes only outline and hint. The remaining field colours either derive from those or
         * stay constant.
         */
        @Composable
        fun DarkColors() {
            outline = Color(0xFF2D9CDB)
            hint = Color(0xFFFAFAFA)
        }

        @Composable
        fun LightColors() {
            outline = Color(0xFF415CDE)
            hint = Color(0xFF151516)
        }

        fun outline(): Color {
            return outline
        }

        fun disabled(): Color {
            return disabled
        }

        fun errorText(): Color {
            return errorText
        }

        fun hint(): Color {
            return hint
        }
    }

    /**
     * Illustration and graphic colours. icon, iconSecondary, iconMuted and badge are themed.
     * iconAccent and shadow stay the same in both themes.
     */
    object Graphic {
        var icon by mutableStateOf(Color(0xFF414141))
            private set
        val iconAccent = Color(0xFF91929A)
        var iconSecondary by mutableStateOf(Color(0xFF2E78AE))
            private set
        var iconMuted by mutableStateOf(Color(0xFF96D7AC))
            private set
        val shadow = Color(0xFF50BC75)
        private val highlight = Color(0xFF96D7AC)
        var badge by mutableStateOf(Color(0xFFF6C3C1))
            private set

        @Composable
        fun DarkColors() {
            icon = Color(0xFFDADAE0)
            iconSecondary = Color(0xFF81AECE)
            iconMuted = Color(0xFF5B7B65)
            badge = Color(0xFF8A3532)
        }

        @Composable
        fun LightColors() {
            icon = Color(0xFF414141)
            iconSecondary = Color(0xFF2E78AE)
            iconMuted = Color(0xFF96D7AC)
            badge = Color(0xFFF6C3C1)
        }

        fun icon(): Color {
            return icon
        }

        fun shadow(): Color {
            return shadow
        }

        fun iconSecondary(): Color {
            return iconSecondary
        }

        fun iconAccent(): Color {
            return iconAccent
        }

        fun iconMuted(): Color {
            return iconMuted
        }
    }

    /**
     * Icon tints. icon and iconActive switch with the theme, and iconAccent stays fixed.
     */
    object Icons {
        var icon by mutableStateOf(Color(0xFF151516))
            private set
        val iconAccent = Color(0xFF91929A)
        var iconActive by mutableStateOf(Color(0xFFFFFFFF))
            private set

        @Composable
        fun DarkColors() {
            icon = Color(0xFFFAFAFA)
            iconActive = Color(0xFFDADAE0)
        }

        @Composable
        fun LightColors() {
            icon = Color(0xFF151516)
            iconActive = Color(0xFFFFFFFF)
        }

        fun iconActive(): Color {
            return iconActive
        }

        fun icon(): Color {
            return icon
        }

        fun iconAccent(): Color {
            return iconAccent
        }
    }

    /**
     * A fixed accent palette with no DarkColors or LightColors, so the top-level theme functions
     * never touch it. The colours are private and reachable only through the getter functions
     * below.
     */
    object Accents {
        private val green = Color(0xFF50BC75)
        private val lightGreen = Color(0xFF96D7AC)
        private val yellow = Color(0xFFFFDD77)
        private val orange = Color(0xFFF2994A)
        private val teal = Color(0xFF74C1C9)
        private val red = Color(0xFFEC433D)
        private val darkRed = Color(0xFFDB3630)
        private val blue = Color(0xFF2E78AE)

        fun darkRed(): Color {
            return darkRed
        }

        fun blue(): Color {
            return blue
        }

        fun lightGreen(): Color {
            return lightGreen
        }

        fun green(): Color {
            return green
        }

        fun teal(): Color {
            return teal
        }

        fun orange(): Color {
            return orange
        }

        fun red(): Color {
            return red
        }
    }

    /**
     * Selection-control colours. All three are themed state and are written together by each theme
     * function.
     */
    object RadiobuttonAndCheckbox {
        var checked by mutableStateOf(Color(0xFFFAFAFA))
            private set
        var border by mutableStateOf(Color(0xFFDFDBEF))
            private set
        var label by mutableStateOf(Color(0xFF415CDE))
            private set

        @Composable
        fun DarkColors() {
            checked = Color(0xFF242222)
            border = Color(0xFF91929A)
            label = Color(0xFF2D9CDB)
        }

        @Composable
        fun LightColors() {
            checked = Color(0xFFFAFAFA)
            border = Color(0xFFDFDBEF)
            label = Color(0xFF415CDE)
        }

        fun checked(): Color {
            return checked
        }

        fun border(): Color {
            return border
        }

        fun label(): Color {
            return label
        }
    }

    /**
     * Separator, border and divider colours. All four are themed. border has no getter function
     * and is read through its property.
     */
    object SeparatorAndBorder {
        var separator by mutableStateOf(Color(0xFFDFDBEF))
            private set
        var border by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var focusBorder by mutableStateOf(Color(0xFFEDEDF5))
            private set
        var divider by mutableStateOf(Color(0xFFF5F5FA))
            private set

        @Composable
        fun DarkColors() {
            separator = Color(0xFF434248)
            border = Color(0xFF100E0E)
            focusBorder = Color(0xFF86858E)
            divider = Color(0xFF1D1B1B)
        }

        @Composable
        fun LightColors() {
            separator = Color(0xFFDFDBEF)
            border = Color(0xFFFFFFFF)
            focusBorder = Color(0xFFEDEDF5)
            divider = Color(0xFFF5F5FA)
        }

        fun separator(): Color {
            return separator
        }

        fun divider(): Color {
            return divider
        }

        fun focusBorder(): Color {
            return focusBorder
        }
    }

    /**
     * Snackbar and toast colours. Here the light and dark values of background and text roughly
     * swap, so the text stays readable against the background in either theme.
     */
    object SnackbarAndSuggestToast {
        /**
         * Alpha 0xFA is 250 of 255, so this background is about 98% opaque and lets a faint trace
         * of the content show through.
         */
        var background by mutableStateOf(Color(0xFA414141))
            private set
        var text by mutableStateOf(Color(0xFFFAFAFA))
            private set
        var action by mutableStateOf(Color(0xFFFFDD77))
            private set

        @Composable
        fun DarkColors() {
            background = Color(0xFAEDEDF5)
            text = Color(0xFF242222)
            action = Color(0xFF2D9CDB)
        }

        @Composable
        fun LightColors() {
            background = Color(0xFA414141)
            text = Color(0xFFFAFAFA)
            action = Color(0xFFFFDD77)
        }

        fun background(): Color {
            return background
        }

        fun action(): Color {
            return action
        }

        fun text(): Color {
            return text
        }
    }

    /**
     * Tab bar colours for selected and unselected items and for the bar itself. All three switch
     * with the theme.
     */
    object TabBar {
        var selected by mutableStateOf(Color(0xFFF5F5FA))
            private set
        var unselected by mutableStateOf(Color(0xFFFFFFFF))
            private set
        var background by mutableStateOf(Color(0xFFEDEDF5))
            private set

        @Composable
        fun DarkColors() {
            selected = Color(0xFF292828)
            unselected = Color(0xFF100E0E)
            background = Color(0xFF434248)
        }

        @Composable
        fun LightColors() {
            selected = Color(0xFFF5F5FA)
            unselected = Color(0xFFFFFFFF)
            background = Color(0xFFEDEDF5)
        }

        fun background(): Color {
            return background
        }

        fun selected(): Color {
            return selected
        }

        fun unselected(): Color {
            return unselected
        }
    }

    /**
     * Text colours. primary and secondary are themed. disabled stays fixed in both themes.
     * Fields.text reads primary, so a switch here also changes field text.
     */
    object Text {
        var primary by mutableStateOf(Color(0xFF151516))
            private set
        var secondary by mutableStateOf(Color(0xFF414141))
            private set
        val disabled = Color(0xFF91929A)
        private val inverse = Color(0xFFFAFAFA)

        @Composable
        fun DarkColors() {
            primary = Color(0xFFFAFAFA)
            secondary = Color(0xFFDADAE0)
        }

        @Composable
        fun LightColors() {
            primary = Color(0xFF151516)
            secondary = Color(0xFF414141)
        }

        fun primary(): Color {
            return primary
        }

        fun secondary(): Color {
            return secondary
        }

        fun disabled(): Color {
            return disabled
        }
    }
}
