/*
 * Holds the app's theme colors as singleton groups, one per kind of UI element. Most fields are
 * Compose snapshot state, so composables that read them recompose when the palette changes.
 * ZenColor.LightColors and ZenColor.DarkColors call each group's own LightColors or DarkColors,
 * which overwrite that group's state fields with one fixed set of values. Every state field starts
 * at the value its group's LightColors writes, so reads return the light palette until a switch
 * happens. Plain vals, and the Overlay and Palette groups, are not touched by either switch and
 * read the same in both modes.
 */
package ru.dalretra.mobile.presentation.view.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color

/**
 * A process-wide singleton, so a palette switch changes the colors seen by every composable that
 * reads these fields, not just one subtree.
 */
object ZenColor {

    /**
     * Alpha byte 0x80 over black gives roughly half-opaque black, and it is the same in both
     * modes.
     */
    val scrim = Color(0x80000000)
    /**
     * Alpha is zero, so this draws nothing whatever its RGB bits are.
     */
    val transparent = Color(0x00FFFFFF)

    // Switches every themed group to its light palette.
    @Composable
    fun LightColors() {
        // Each group writes only its own fields, so the call order does not change the result;
        // Overlay and Palette have no switch and are not listed.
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

    // Switches every themed group to its dark palette.
    @Composable
    fun DarkColors() {
        // Mirrors the LightColors list group for group; a group added to one list but not the
        // other would keep the previous mode's colors after a switch.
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

    object Background {

        /**
         * structuralEqualityPolicy treats assigning a value equal to the current one as no change,
         * so running the same switch on every recomposition does not invalidate readers; private
         * set leaves this group's LightColors and DarkColors as the only writers.
         */
        var base by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
            private set
        var card by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
            private set
        var screen by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
            private set
        private var hover by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
        var sheet by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())
            private set
        private var header by mutableStateOf(Color(0xFFEDEDF5), structuralEqualityPolicy())
        private var footer by mutableStateOf(Color(0xFFEDEDF5), structuralEqualityPolicy())
        /**
         * A plain val rather than state, so it keeps this value in both modes.
         */
        private val shadow = Color(0xFF434248)

        private var inner by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())
        private var divider by mutableStateOf(Color(0xFFFAFAFA), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            // Writes exactly the initial values declared above, so calling this on a fresh object
            // changes nothing that readers can see.
            base = Color(0xFFFFFFFF)
            card = Color(0xFFFFFFFF)
            screen = Color(0xFFFFFFFF)
            hover = Color(0xFFFFFFFF)
            sheet = Color(0xFFF5F5FA)
            header = Color(0xFFEDEDF5)
            footer = Color(0xFFEDEDF5)
            inner = Color(0xFFF5F5FA)
            divider = Color(0xFFFAFAFA)
        }

        @Composable
        fun DarkColors() {
            // In dark mode card still equals base, while screen and sheet become lighter than
            // base, the reverse of the light set.
            base = Color(0xFF100E0E)
            card = Color(0xFF100E0E)
            screen = Color(0xFF242222)
            hover = Color(0xFF201F1F)
            sheet = Color(0xFF434248)
            header = Color(0xFF292828)
            footer = Color(0xFF434248)
            inner = Color(0xFF5E5D65)
            divider = Color(0xFF201F1F)
        }
    }

    object TabBar {

        private var selected by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())
        private var idle by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
        private var indicator by mutableStateOf(Color(0xFFEDEDF5), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            selected = Color(0xFFF5F5FA)
            idle = Color(0xFFFFFFFF)
            indicator = Color(0xFFEDEDF5)
        }

        @Composable
        fun DarkColors() {
            // Duplicates Background's dark literals rather than referencing them: idle equals
            // Background.base 0xFF100E0E and selected equals Background.header 0xFF292828, so
            // editing one object does not update the other.
            selected = Color(0xFF292828)
            idle = Color(0xFF100E0E)
            indicator = Color(0xFF434248)
        }
    }

    object Text {

        /**
         * Only primary and secondary follow the mode; disabled and inverse below are fixed vals.
         */
        var primary by mutableStateOf(Color(0xFF151516), structuralEqualityPolicy())
            private set
        var secondary by mutableStateOf(Color(0xFF414141), structuralEqualityPolicy())
            private set
        val disabled = Color(0xFF91929A)
        private val inverse = Color(0xFFFAFAFA)

        @Composable
        fun LightColors() {
            primary = Color(0xFF151516)
            secondary = Color(0xFF414141)
        }

        @Composable
        fun DarkColors() {
            // Light and dark primary swap ends: 0xFF151516 in light mode becomes 0xFFFAFAFA here,
            // which is the fixed inverse value above.
            primary = Color(0xFFFAFAFA)
            secondary = Color(0xFFDADAE0)
        }
    }

    object Graphic {

        private var accent by mutableStateOf(Color(0xFF414141), structuralEqualityPolicy())
        private val shadow = Color(0xFF91929A)
        private var outline by mutableStateOf(Color(0xFF2E78AE), structuralEqualityPolicy())
        private var fill by mutableStateOf(Color(0xFF96D7AC), structuralEqualityPolicy())
        /**
         * discriminative and defaultFill are fixed vals; defaultFill keeps 0xFF96D7AC even after
         * DarkColors sets fill to 0xFF5B7B65.
         */
        private val discriminative = Color(0xFF50BC75)
        private val defaultFill = Color(0xFF96D7AC)
        private var highlight by mutableStateOf(Color(0xFFF6C3C1), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            accent = Color(0xFF414141)
            outline = Color(0xFF2E78AE)
            fill = Color(0xFF96D7AC)
            highlight = Color(0xFFF6C3C1)
        }

        @Composable
        fun DarkColors() {
            accent = Color(0xFFDADAE0)
            outline = Color(0xFF81AECE)
            fill = Color(0xFF5B7B65)
            highlight = Color(0xFF8A3532)
        }
    }

    object ButtonSolid {
        private var hover by mutableStateOf(Color(0xFF151516), structuralEqualityPolicy())
        private var pressed by mutableStateOf(Color(0xFF364DBE), structuralEqualityPolicy())
        private var ripple by mutableStateOf(Color(0xFFDB3630), structuralEqualityPolicy())
        /**
         * idle and disabled are fixed vals, so they stay the same when the mode changes; only the
         * state fields switch.
         */
        private val idle = Color(0xFF415CDE)
        private var active by mutableStateOf(Color(0xFF364DBE), structuralEqualityPolicy())
        val disabled = Color(0xFFEC433D)
        /**
         * Readable from outside; it is 0xFFFFFFFF in light mode and 0xFF242222 in dark mode.
         */
        var label by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
            private set

        @Composable
        fun LightColors() {
            ripple = Color(0xFFDB3630)
            active = Color(0xFF364DBE)
            hover = Color(0xFF151516)
            pressed = Color(0xFF364DBE)
            label = Color(0xFFFFFFFF)
        }

        @Composable
        fun DarkColors() {
            // All five state fields are rewritten on each switch, so none of them keeps a value
            // from the previous mode.
            ripple = Color(0xFFF34C46)
            active = Color(0xFF4C67EB)
            hover = Color(0xFFFFFFFF)
            pressed = Color(0xFFFAFAFA)
            label = Color(0xFF242222)
        }
    }

    object ButtonBorder {
        /**
         * fill, accent and label are readable from outside; pressed is private state that changes
         * only through the two switch methods.
         */
        var fill by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
            private set
        var accent by mutableStateOf(Color(0xFF414141), structuralEqualityPolicy())
            private set
        var label by mutableStateOf(Color(0xFF151516), structuralEqualityPolicy())
            private set
        private var pressed by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            fill = Color(0xFFFFFFFF)
            accent = Color(0xFF414141)
            label = Color(0xFF151516)
            pressed = Color(0xFFF5F5FA)
        }

        @Composable
        fun DarkColors() {
            // The dark fill reuses Background's dark base value 0xFF100E0E as a separate literal.
            fill = Color(0xFF100E0E)
            accent = Color(0xFF91929A)
            label = Color(0xFFFAFAFA)
            pressed = Color(0xFF434248)
        }
    }

    object ButtonLink {
        var text by mutableStateOf(Color(0xFF415CDE), structuralEqualityPolicy())
            private set
        private var pressed by mutableStateOf(Color(0xFF364DBE), structuralEqualityPolicy())
        private var inactive by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            text = Color(0xFF415CDE)
            pressed = Color(0xFF364DBE)
            inactive = Color(0xFFF5F5FA)
        }

        @Composable
        fun DarkColors() {
            // The dark text 0xFF2D9CDB is the same literal as Palette.ocean, the dark input in
            // Fields, the dark text in SnackbarAndSuggestToast and the dark value of
            // RadiobuttonAndCheckbox.disabled.
            text = Color(0xFF2D9CDB)
            pressed = Color(0xFF3EA6E1)
            inactive = Color(0xFF434248)
        }
    }

    object Icons {
        private var primary by mutableStateOf(Color(0xFF151516), structuralEqualityPolicy())
        /**
         * A fixed val holding 0xFF91929A in both modes, the same value as Text.disabled and
         * Fields.placeholder.
         */
        private val secondary = Color(0xFF91929A)
        private var tint by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            primary = Color(0xFF151516)
            tint = Color(0xFFFFFFFF)
        }

        @Composable
        fun DarkColors() {
            primary = Color(0xFFFAFAFA)
            tint = Color(0xFFDADAE0)
        }
    }

    object SeparatorAndBorder {
        /**
         * Only separator and shade are readable from outside; border and strong are private state.
         */
        var separator by mutableStateOf(Color(0xFFDFDBEF), structuralEqualityPolicy())
            private set
        private var border by mutableStateOf(Color(0xFFFFFFFF), structuralEqualityPolicy())
        var shade by mutableStateOf(Color(0xFFEDEDF5), structuralEqualityPolicy())
            private set
        private var strong by mutableStateOf(Color(0xFFF5F5FA), structuralEqualityPolicy())


        @Composable
        fun LightColors() {
            separator = Color(0xFFDFDBEF)
            border = Color(0xFFFFFFFF)
            shade = Color(0xFFEDEDF5)
            strong = Color(0xFFF5F5FA)
        }

        @Composable
        fun DarkColors() {
            // Each of the four fields gets a dark value here, so the light literals above are not
            // kept after a switch.
            separator = Color(0xFF434248)
            border = Color(0xFF100E0E)
            shade = Color(0xFF86858E)
            strong = Color(0xFF1D1B1B)
        }
    }

    object Overlay {
        /**
         * A single fixed color with no light or dark variant; neither of ZenColor's switches
         * reaches this object.
         */
        val dim = Color(0xFF28B6F6)
    }

    object Fields {
        private var input by mutableStateOf(Color(0xFF415CDE), structuralEqualityPolicy())
        /**
         * placeholder and hint are fixed vals; only input and underline change with the mode.
         */
        val placeholder = Color(0xFF91929A)
        private var underline by mutableStateOf(Color(0xFF151516), structuralEqualityPolicy())
        val hint = Color(0xFFEC433D)

        @Composable
        fun LightColors() {
            input = Color(0xFF415CDE)
            underline = Color(0xFF151516)
        }

        @Composable
        fun DarkColors() {
            input = Color(0xFF2D9CDB)
            underline = Color(0xFFFAFAFA)
        }
    }

    object SnackbarAndSuggestToast {
        /**
         * Alpha byte 0xFA (250 of 255) leaves the background slightly translucent; DarkColors
         * keeps that alpha and changes only the RGB part to 0xEDEDF5.
         */
        var background by mutableStateOf(Color(0xFA414141), structuralEqualityPolicy())
            private set
        var action by mutableStateOf(Color(0xFFFAFAFA), structuralEqualityPolicy())
            private set
        var text by mutableStateOf(Color(0xFFFFDD77), structuralEqualityPolicy())
            private set

        @Composable
        fun LightColors() {
            background = Color(0xFA414141)
            action = Color(0xFFFAFAFA)
            text = Color(0xFFFFDD77)
        }

        @Composable
        fun DarkColors() {
            background = Color(0xFAEDEDF5)
            action = Color(0xFF242222)
            text = Color(0xFF2D9CDB)
        }
    }

    object RadiobuttonAndCheckbox {
        /**
         * All three fields are private state, written only by the two switch methods below.
         */
        private var checked by mutableStateOf(Color(0xFFFAFAFA), structuralEqualityPolicy())
        private var unchecked by mutableStateOf(Color(0xFFDFDBEF), structuralEqualityPolicy())
        private var disabled by mutableStateOf(Color(0xFF415CDE), structuralEqualityPolicy())

        @Composable
        fun LightColors() {
            checked = Color(0xFFFAFAFA)
            unchecked = Color(0xFFDFDBEF)
            disabled = Color(0xFF415CDE)
        }
        @Composable
        fun DarkColors() {
            // The dark checked value 0xFF242222 repeats Background's dark screen literal.
            checked = Color(0xFF242222)
            unchecked = Color(0xFF91929A)
            disabled = Color(0xFF2D9CDB)
        }
    }

    /**
     * Fixed colors with no mode switch; only mist, ocean and snow are readable outside this
     * object.
     */
    object Palette {
        private val navy = Color(0xFF50BC75)
        private val teal = Color(0xFF96D7AC)
        private val amber = Color(0xFFFFDD77)
        private val rose = Color(0xFFF2994A)
        private val slate = Color(0xFF74C1C9)
        val mist = Color(0xFFEC433D)
        private val sand = Color(0xFFDB3630)
        private val moss = Color(0xFF2E78AE)
        val ocean = Color(0xFF2D9CDB)
        val snow = Color(0xFFFFFFFF)
    }
}
