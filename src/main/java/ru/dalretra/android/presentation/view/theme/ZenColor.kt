package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

/**
 * Holds the app's theme colours as process-wide singletons. Theme-dependent entries are Compose
 * MutableState, so any composable that reads them through an accessor recomposes when DarkColors()
 * or LightColors() changes them. Plain vals are fixed and look the same in both themes.
 */
object ZenColor {

    // Theme-dependent colors, switched by DarkColors() and LightColors()
    private val background = mutableStateOf(Color(0xFFFFFFFF))
    private val secondaryBackground = mutableStateOf(Color(0xFF414141))
    private val accent = mutableStateOf(Color(0xFF151516))
    private val border = mutableStateOf(Color(0xFF414141))
    private val divider = mutableStateOf(Color(0xFFFFFFFF))
    private val hover = mutableStateOf(Color(0xFF414141))
    private val pressed = mutableStateOf(Color(0xFFF5F5FA))
    private val primary = mutableStateOf(Color(0xFF415CDE))
    private val onPrimary = mutableStateOf(Color(0xFF151516))
    private val secondary = mutableStateOf(Color(0xFFDFDBEF))
    private val tint = mutableStateOf(Color(0xFFF5F5FA))
    private val overlay = mutableStateOf(Color(0xFFEDEDF5))
    private val error = mutableStateOf(Color(0xFFFF0000))
    private val success = mutableStateOf(Color(0xFF151516))
    private val warning = mutableStateOf(Color(0xFFEDEDF5))
    private val info = mutableStateOf(Color(0xFFFFDD77))
    private val muted = mutableStateOf(Color(0xFF414141))
    private val highlight = mutableStateOf(Color(0xFFEDEDF5))
    private val selected = mutableStateOf(Color(0xFFF5F5FA))
    /**
     * The alpha byte comes first (ARGB). 0x80 is 128/255, about 50% opacity.
     */
    private val disabled = mutableStateOf(Color(0x80FFDD77))

    /**
     * Plain vals are not snapshot state. Reading them never triggers recomposition, and no theme
     * switch changes them.
     */
    val sheet = Color(0xFF91929A)
    val shadow = Color(0x80000000)
    /**
     * An alpha byte of 0x00 makes this colour fully transparent, whatever its RGB bytes are.
     */
    val white = Color(0x00FFFFFF)
    private val hairline = Color(0xFF415CDE)
    val inactive = Color(0xFFDFE0E7)
    val scrim = Color(0xFFEC433D)
    val gray = Color(0xFFFDECEC)
    val lightGray = Color(0xFF50BC75)
    private val bright = Color(0xFFFFDD77)
    /**
     * An alpha of 0x4D is 77/255, about 30% opacity.
     */
    val translucent = Color(0x4DFFDD77)
    val black = Color(0xFF44A649)
    private val ink = Color(0xFF96D7AC)
    private val mist = Color(0xFF2E78AE)
    val solidWhite = Color(0xFFFFFFFF)
    val lightLavender = Color(0xFFDFDBEF)
    /**
     * An alpha of 0xB3 is 179/255, about 70% opacity.
     */
    val darkScrim = Color(0xB3000000)
    val paleLavender = Color(0xFFDFDBEF)

    /**
     * Each setter writes straight into snapshot state. mutableStateOf uses structural equality by
     * default, so writing an equal Color does not invalidate readers.
     */
    private fun setOnPrimary(color: Color) {
        onPrimary.value = color
    }

    private fun setTint(color: Color) {
        tint.value = color
    }

    private fun setSuccess(color: Color) {
        success.value = color
    }

    private fun setPrimary(color: Color) {
        primary.value = color
    }

    private fun setBackground(color: Color) {
        background.value = color
    }

    private fun setError(color: Color) {
        error.value = color
    }

    private fun setWarning(color: Color) {
        warning.value = color
    }

    private fun setDisabled(color: Color) {
        disabled.value = color
    }

    private fun setAccent(color: Color) {
        accent.value = color
    }

    private fun setDivider(color: Color) {
        divider.value = color
    }

    private fun setBorder(color: Color) {
        border.value = color
    }

    private fun setPressed(color: Color) {
        pressed.value = color
    }

    private fun setHover(color: Color) {
        hover.value = color
    }

    private fun setHighlight(color: Color) {
        highlight.value = color
    }

    private fun setSecondary(color: Color) {
        secondary.value = color
    }

    private fun setInfo(color: Color) {
        info.value = color
    }

    private fun setMuted(color: Color) {
        muted.value = color
    }

    private fun setSecondaryBackground(color: Color) {
        secondaryBackground.value = color
    }

    private fun setOverlay(color: Color) {
        overlay.value = color
    }

    private fun setSelected(color: Color) {
        selected.value = color
    }

    @Composable
    fun DarkColors() {
        setError(Color(0xFFFFFFFF))
        setBackground(Color(0xFF100E0E))
        setSecondaryBackground(Color(0xFF2E2828))
        setAccent(Color(0xFFFAFAFA))
        setBorder(Color(0xFFDADAE0))
        setDivider(Color(0xFF242222))
        setHover(Color(0xFFFAFAFA))
        setPressed(Color(0xFF434248))
        setPrimary(Color(0xFF2D9CDB))
        setTint(Color(0xFF434248))
        setOverlay(Color(0xFF434248))
        setOnPrimary(Color(0xFFFFFFFF))
        setSuccess(Color(0xFFFAFAFA))
        setWarning(Color(0xFF151516))
        setHighlight(Color(0xFF292828))
        setSelected(Color(0xFF292828))
        setSecondary(Color(0xFF434248))
        setInfo(Color(0xFF2D9CDB))
        setMuted(Color(0xFFE2E2EA))
        setDisabled(Color(0xFFCFB462))
        // The nested palettes keep their own state and only change when their own DarkColors()
        // runs. Leaving one out here would keep that group on its previous theme.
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

    @Composable
    fun LightColors() {
        setBackground(Color(0xFFFFFFFF))
        setSecondaryBackground(Color(0xFF414141))
        setError(Color(0xFFFFFFFF))
        setAccent(Color(0xFF151516))
        setBorder(Color(0xFF414141))
        setDivider(Color(0xFFFFFFFF))
        setHover(Color(0xFF414141))
        setPressed(Color(0xFFF5F5FA))
        setSelected(Color(0xFFF5F5FA))
        setTint(Color(0xFFF5F5FA))
        setOverlay(Color(0xFFFFFFFF))
        setPrimary(Color(0xFF415CDE))
        setOnPrimary(Color(0xFF151516))
        setSuccess(Color(0xFF151516))
        setWarning(Color(0xFFF5F5FA))
        setSecondary(Color(0xFFDFDBEF))
        setInfo(Color(0xFFFFDD77))
        setMuted(Color(0xFF454545))
        setHighlight(Color(0xFFEDEDF5))
        setDisabled(Color(0x80FFDD77))
        // These calls must stay in step with the list in DarkColors(). Otherwise switching back
        // would leave some groups in the dark palette.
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
     * Reading .value inside a composable subscribes that composable to theme changes. Reading it
     * outside composition returns a snapshot that will not update.
     */
    fun success(): Color {
        return success.value
    }

    fun primary(): Color {
        return primary.value
    }

    fun background(): Color {
        return background.value
    }

    fun error(): Color {
        return error.value
    }

    fun warning(): Color {
        return warning.value
    }

    fun accent(): Color {
        return accent.value
    }

    fun divider(): Color {
        return divider.value
    }

    fun border(): Color {
        return border.value
    }

    fun pressed(): Color {
        return pressed.value
    }

    fun hover(): Color {
        return hover.value
    }

    fun secondary(): Color {
        return secondary.value
    }

    fun info(): Color {
        return info.value
    }

    fun muted(): Color {
        return muted.value
    }

    /**
     * This holds background colours. Each entry except dark follows the theme; dark() returns the
     * same colour in both themes.
     */
    object Background {
        private val primary = mutableStateOf(Color(0xFFFFFFFF))
        private val base = mutableStateOf(Color(0xFFFFFFFF))
        private val elevated = mutableStateOf(Color(0xFFFFFFFF))
        private val overlay = mutableStateOf(Color(0xFFFFFFFF))
        private val secondary = mutableStateOf(Color(0xFFF5F5FA))
        private val tertiary = mutableStateOf(Color(0xFFEDEDF5))
        private val inverse = mutableStateOf(Color(0xFFEDEDF5))
        val dark = Color(0xFF434248)
        private val sheet = mutableStateOf(Color(0xFFF5F5FA))
        private val scrim = mutableStateOf(Color(0xFFFAFAFA))

        private fun setBase(color: Color) {
            base.value = color
        }

        private fun setElevated(color: Color) {
            elevated.value = color
        }

        private fun setSheet(color: Color) {
            sheet.value = color
        }

        private fun setSecondary(color: Color) {
            secondary.value = color
        }

        private fun setInverse(color: Color) {
            inverse.value = color
        }

        private fun setScrim(color: Color) {
            scrim.value = color
        }

        private fun setPrimary(color: Color) {
            primary.value = color
        }

        private fun setOverlay(color: Color) {
            overlay.value = color
        }

        private fun setTertiary(color: Color) {
            tertiary.value = color
        }

        @Composable
        fun DarkColors() {
            setPrimary(Color(0xFF100E0E))
            setBase(Color(0xFF100E0E))
            setElevated(Color(0xFF242222))
            setOverlay(Color(0xFF201F1F))
            setSecondary(Color(0xFF434248))
            setTertiary(Color(0xFF292828))
            setInverse(Color(0xFF434248))
            // In the dark palette, sheet is lighter than base (0x5E5D65 against 0x100E0E), so
            // sheets stand out from the page.
            setSheet(Color(0xFF5E5D65))
            setScrim(Color(0xFF201F1F))
        }

        @Composable
        fun LightColors() {
            setPrimary(Color(0xFFFFFFFF))
            setBase(Color(0xFFFFFFFF))
            setElevated(Color(0xFFFFFFFF))
            setOverlay(Color(0xFFFFFFFF))
            setSecondary(Color(0xFFF5F5FA))
            setTertiary(Color(0xFFEDEDF5))
            setInverse(Color(0xFFEDEDF5))
            setSheet(Color(0xFFF5F5FA))
            setScrim(Color(0xFFFAFAFA))
        }

        fun base(): Color {
            return base.value
        }

        fun elevated(): Color {
            return elevated.value
        }

        fun secondary(): Color {
            return secondary.value
        }

        fun dark(): Color {
            return dark
        }

        fun inverse(): Color {
            return inverse.value
        }

        fun scrim(): Color {
            return scrim.value
        }

        fun primary(): Color {
            return primary.value
        }

        fun overlay(): Color {
            return overlay.value
        }

        fun tertiary(): Color {
            return tertiary.value
        }
    }

    /**
     * These are outline colours for bordered buttons. pressedOutline has a setter but no accessor,
     * so it is only written here.
     */
    object ButtonBorder {
        private val outline = mutableStateOf(Color(0xFFFFFFFF))
        private val hoverOutline = mutableStateOf(Color(0xFF414141))
        private val disabledOutline = mutableStateOf(Color(0xFF151516))
        private val pressedOutline = mutableStateOf(Color(0xFFF5F5FA))

        private fun setOutline(color: Color) {
            outline.value = color
        }

        private fun setHoverOutline(color: Color) {
            hoverOutline.value = color
        }

        private fun setPressedOutline(color: Color) {
            pressedOutline.value = color
        }

        private fun setDisabledOutline(color: Color) {
            disabledOutline.value = color
        }

        @Composable
        fun DarkColors() {
            setOutline(Color(0xFF100E0E))
            setHoverOutline(Color(0xFF91929A))
            setDisabledOutline(Color(0xFFFAFAFA))
            setPressedOutline(Color(0xFF434248))
        }

        @Composable
        fun LightColors() {
            setOutline(Color(0xFFFFFFFF))
            setHoverOutline(Color(0xFF414141))
            setDisabledOutline(Color(0xFF151516))
            setPressedOutline(Color(0xFFF5F5FA))
        }

        fun outline(): Color {
            return outline.value
        }

        fun hoverOutline(): Color {
            return hoverOutline.value
        }

        fun disabledOutline(): Color {
            return disabledOutline.value
        }
    }

    /**
     * These are link-button text colours. Only text() is exposed; pressedText and disabledText are
     * written on theme switch but not read through this object.
     */
    object ButtonLink {
        private val text = mutableStateOf(Color(0xFF415CDE))
        private val pressedText = mutableStateOf(Color(0xFF364DBE))
        private val disabledText = mutableStateOf(Color(0xFFF5F5FA))

        private fun setText(color: Color) {
            text.value = color
        }

        private fun setPressedText(color: Color) {
            pressedText.value = color
        }

        private fun setDisabledText(color: Color) {
            disabledText.value = color
        }

        @Composable
        fun DarkColors() {
            setText(Color(0xFF2D9CDB))
            // In dark mode the pressed text (0x3EA6E1) is lighter than the resting text
            // (0x2D9CDB). In light mode it is darker (0x364DBE against 0x415CDE).
            setPressedText(Color(0xFF3EA6E1))
            setDisabledText(Color(0xFF434248))
        }

        @Composable
        fun LightColors() {
            setText(Color(0xFF415CDE))
            setPressedText(Color(0xFF364DBE))
            setDisabledText(Color(0xFFF5F5FA))
        }

        fun text(): Color {
            return text.value
        }
    }

    /**
     * pressedFill and hoverFill are plain vals, so they stay the same across themes. The others
     * are state switched by DarkColors() and LightColors().
     */
    object ButtonSolid {
        val pressedFill = Color(0xFFEC433D)
        private val fill = mutableStateOf(Color(0xFFDB3630))
        val hoverFill = Color(0xFF415CDE)
        private val text = mutableStateOf(Color(0xFF364DBE))
        private val border = mutableStateOf(Color(0xFF151516))
        private val pressedBorder = mutableStateOf(Color(0xFF364DBE))
        private val label = mutableStateOf(Color(0xFFFFFFFF))

        private fun setBorder(color: Color) {
            border.value = color
        }

        private fun setPressedBorder(color: Color) {
            pressedBorder.value = color
        }

        private fun setText(color: Color) {
            text.value = color
        }

        private fun setFill(color: Color) {
            fill.value = color
        }

        private fun setLabel(color: Color) {
            label.value = color
        }

        @Composable
        fun DarkColors() {
            setFill(Color(0xFFF34C46))
            setText(Color(0xFF4C67EB))
            setBorder(Color(0xFFFFFFFF))
            setPressedBorder(Color(0xFFFAFAFA))
            setLabel(Color(0xFF242222))
        }

        @Composable
        fun LightColors() {
            setFill(Color(0xFFDB3630))
            setText(Color(0xFF364DBE))
            setBorder(Color(0xFF151516))
            setPressedBorder(Color(0xFF364DBE))
            setLabel(Color(0xFFFFFFFF))
        }

        fun pressedFill(): Color {
            return pressedFill
        }

        fun border(): Color {
            return border.value
        }

        fun hoverFill(): Color {
            return hoverFill
        }

        fun label(): Color {
            return label.value
        }
    }

    /**
     * disabled and errorText are fixed across themes. outline and hint follow the theme.
     */
    object Fields {
        val disabled = Color(0xFF91929A)
        private val outline = mutableStateOf(Color(0xFF415CDE))
        val errorText = Color(0xFFEC433D)
        private val hint = mutableStateOf(Color(0xFF151516))

        private fun setOutline(color: Color) {
            outline.value = color
        }

        private fun setHint(color: Color) {
            hint.value = color
        }

        @Composable
        fun DarkColors() {
            setOutline(Color(0xFF2D9CDB))
            setHint(Color(0xFFFAFAFA))
        }

        @Composable
        fun LightColors() {
            setOutline(Color(0xFF415CDE))
            setHint(Color(0xFF151516))
        }

        fun outline(): Color {
            return outline.value
        }

        fun disabled(): Color {
            return disabled
        }

        fun errorText(): Color {
            return errorText
        }

        fun hint(): Color {
            return hint.value
        }
    }

    /**
     * Graphic mixes fixed entries (iconAccent, shadow) with theme state (icon, iconSecondary,
     * iconMuted, badge). badge is set but has no accessor.
     */
    object Graphic {
        private val icon = mutableStateOf(Color(0xFF414141))
        val iconAccent = Color(0xFF91929A)
        private val iconSecondary = mutableStateOf(Color(0xFF2E78AE))
        private val iconMuted = mutableStateOf(Color(0xFF96D7AC))
        val shadow = Color(0xFF50BC75)
        private val highlight = Color(0xFF96D7AC)
        private val badge = mutableStateOf(Color(0xFFF6C3C1))

        private fun setIcon(color: Color) {
            icon.value = color
        }

        private fun setIconSecondary(color: Color) {
            iconSecondary.value = color
        }

        private fun setBadge(color: Color) {
            badge.value = color
        }

        private fun setIconMuted(color: Color) {
            iconMuted.value = color
        }

        @Composable
        fun DarkColors() {
            setIcon(Color(0xFFDADAE0))
            setIconSecondary(Color(0xFF81AECE))
            // The dark iconMuted (0x5B7B65) is a dimmer green than the light one (0x96D7AC).
            setIconMuted(Color(0xFF5B7B65))
            setBadge(Color(0xFF8A3532))
        }

        @Composable
        fun LightColors() {
            setIcon(Color(0xFF414141))
            setIconSecondary(Color(0xFF2E78AE))
            setIconMuted(Color(0xFF96D7AC))
            setBadge(Color(0xFFF6C3C1))
        }

        fun icon(): Color {
            return icon.value
        }

        fun shadow(): Color {
            return shadow
        }

        fun iconSecondary(): Color {
            return iconSecondary.value
        }

        fun iconAccent(): Color {
            return iconAccent
        }

        fun iconMuted(): Color {
            return iconMuted.value
        }
    }

    /**
     * iconAccent is the same colour as Graphic.iconAccent and is fixed across themes.
     */
    object Icons {
        private val icon = mutableStateOf(Color(0xFF151516))
        val iconAccent = Color(0xFF91929A)
        private val iconActive = mutableStateOf(Color(0xFFFFFFFF))

        private fun setIconActive(color: Color) {
            iconActive.value = color
        }

        private fun setIcon(color: Color) {
            icon.value = color
        }

        @Composable
        fun DarkColors() {
            setIcon(Color(0xFFFAFAFA))
            setIconActive(Color(0xFFDADAE0))
        }

        @Composable
        fun LightColors() {
            setIcon(Color(0xFF151516))
            setIconActive(Color(0xFFFFFFFF))
        }

        fun iconActive(): Color {
            return iconActive.value
        }

        fun icon(): Color {
            return icon.value
        }

        fun iconAccent(): Color {
            return iconAccent
        }
    }

    /**
     * Accent colours have no state and no theme functions, so they are the same in light and dark
     * mode and never cause recomposition.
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
     * These are checkbox and radio-button colours. Every entry here is theme state.
     */
    object RadiobuttonAndCheckbox {
        private val checked = mutableStateOf(Color(0xFFFAFAFA))
        private val border = mutableStateOf(Color(0xFFDFDBEF))
        private val label = mutableStateOf(Color(0xFF415CDE))

        private fun setChecked(color: Color) {
            checked.value = color
        }

        private fun setBorder(color: Color) {
            border.value = color
        }

        private fun setLabel(color: Color) {
            label.value = color
        }

        @Composable
        fun DarkColors() {
            setChecked(Color(0xFF242222))
            setBorder(Color(0xFF91929A))
            setLabel(Color(0xFF2D9CDB))
        }

        @Composable
        fun LightColors() {
            setChecked(Color(0xFFFAFAFA))
            setBorder(Color(0xFFDFDBEF))
            setLabel(Color(0xFF415CDE))
        }

        fun checked(): Color {
            return checked.value
        }

        fun border(): Color {
            return border.value
        }

        fun label(): Color {
            return label.value
        }
    }

    /**
     * The border is written on theme switch but has no accessor here. The dark border (0x100E0E)
     * equals the dark Background.base().
     */
    object SeparatorAndBorder {
        private val separator = mutableStateOf(Color(0xFFDFDBEF))
        private val border = mutableStateOf(Color(0xFFFFFFFF))
        private val focusBorder = mutableStateOf(Color(0xFFEDEDF5))
        private val divider = mutableStateOf(Color(0xFFF5F5FA))

        private fun setBorder(color: Color) {
            border.value = color
        }

        private fun setSeparator(color: Color) {
            separator.value = color
        }

        private fun setDivider(color: Color) {
            divider.value = color
        }

        private fun setFocusBorder(color: Color) {
            focusBorder.value = color
        }

        @Composable
        fun DarkColors() {
            setSeparator(Color(0xFF434248))
            setBorder(Color(0xFF100E0E))
            setFocusBorder(Color(0xFF86858E))
            setDivider(Color(0xFF1D1B1B))
        }

        @Composable
        fun LightColors() {
            setSeparator(Color(0xFFDFDBEF))
            setBorder(Color(0xFFFFFFFF))
            setFocusBorder(Color(0xFFEDEDF5))
            setDivider(Color(0xFFF5F5FA))
        }

        fun separator(): Color {
            return separator.value
        }

        fun divider(): Color {
            return divider.value
        }

        fun focusBorder(): Color {
            return focusBorder.value
        }
    }

    /**
     * The background keeps an alpha of 0xFA (250/255, about 98% opacity) in both themes, so
     * content underneath shows through faintly.
     */
    object SnackbarAndSuggestToast {
        private val background = mutableStateOf(Color(0xFA414141))
        private val text = mutableStateOf(Color(0xFFFAFAFA))
        private val action = mutableStateOf(Color(0xFFFFDD77))

        private fun setBackground(color: Color) {
            background.value = color
        }

        private fun setAction(color: Color) {
            action.value = color
        }

        private fun setText(color: Color) {
            text.value = color
        }

        @Composable
        fun DarkColors() {
            // The dark theme inverts the snackbar: a light background with dark text, the reverse
            // of the light palette.
            setBackground(Color(0xFAEDEDF5))
            setText(Color(0xFF242222))
            setAction(Color(0xFF2D9CDB))
        }

        @Composable
        fun LightColors() {
            setBackground(Color(0xFA414141))
            setText(Color(0xFFFAFAFA))
            setAction(Color(0xFFFFDD77))
        }

        fun background(): Color {
            return background.value
        }

        fun action(): Color {
            return action.value
        }

        fun text(): Color {
            return text.value
        }
    }

    /**
     * The tab bar's selected, unselected and background colours all follow the theme.
     */
    object TabBar {
        private val selected = mutableStateOf(Color(0xFFF5F5FA))
        private val unselected = mutableStateOf(Color(0xFFFFFFFF))
        private val background = mutableStateOf(Color(0xFFEDEDF5))

        private fun setBackground(color: Color) {
            background.value = color
        }

        private fun setSelected(color: Color) {
            selected.value = color
        }

        private fun setUnselected(color: Color) {
            unselected.value = color
        }

        @Composable
        fun DarkColors() {
            setSelected(Color(0xFF292828))
            setUnselected(Color(0xFF100E0E))
            setBackground(Color(0xFF434248))
        }

        @Composable
        fun LightColors() {
            setSelected(Color(0xFFF5F5FA))
            setUnselected(Color(0xFFFFFFFF))
            setBackground(Color(0xFFEDEDF5))
        }

        fun background(): Color {
            return background.value
        }

        fun selected(): Color {
            return selected.value
        }

        fun unselected(): Color {
            return unselected.value
        }
    }

    /**
     * primary and secondary follow the theme. disabled is fixed in both themes, and inverse has no
     * accessor.
     */
    object Text {
        private val primary = mutableStateOf(Color(0xFF151516))
        private val secondary = mutableStateOf(Color(0xFF414141))
        val disabled = Color(0xFF91929A)
        private val inverse = Color(0xFFFAFAFA)

        private fun setPrimary(color: Color) {
            primary.value = color
        }

        private fun setSecondary(color: Color) {
            secondary.value = color
        }

        @Composable
        fun DarkColors() {
            // The dark text primary (0xFAFAFA) is the same value used for light-mode snackbar text
            // and Icons.icon in dark mode.
            setPrimary(Color(0xFFFAFAFA))
            setSecondary(Color(0xFFDADAE0))
        }

        @Composable
        fun LightColors() {
            setPrimary(Color(0xFF151516))
            setSecondary(Color(0xFF414141))
        }

        fun primary(): Color {
            return primary.value
        }

        fun secondary(): Color {
            return secondary.value
        }

        fun disabled(): Color {
            return disabled
        }
    }
}
