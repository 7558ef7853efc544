/*
 * Holds eleven fixed TextStyle values for body text, built once when the class loads and shared
 * through INSTANCE; five getters expose them and return the same object on every call. Each style
 * fills only the second, third, eighth and eighteenth arguments of Compose's TextStyle constructor
 * (font size, weight, letter spacing, line height), passing 0L for color and background and null
 * elsewhere.
 */
package ru.dalretra.mobile.presentation.view.theme;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.TextStyle;

import q0.s_2;

/**
 * Body text styles. Colors are left unspecified.
 */
public final class ZenBodyStyles {

    public static final ZenBodyStyles INSTANCE = new ZenBodyStyles();

    /**
     * title1 and title2 share size 24, line height 28 and letter spacing -0.2, and differ only in
     * the FontWeight.Companion call, g() versus f().
     */
    private static final TextStyle title1 = new TextStyle(0L, s_2.e(24), FontWeight.Companion.g(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(28), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle title2 = new TextStyle(0L, s_2.e(24), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(28), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle subtitle = new TextStyle(0L, s_2.e(18), FontWeight.Companion.g(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(22), null, null, null, null, null, null, 16646009, null);
    /**
     * body1 keeps the subtitle size of 18 but uses the f() weight and a taller line height of 24
     * instead of 22.
     */
    private static final TextStyle body1 = new TextStyle(0L, s_2.e(18), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(24), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle body2 = new TextStyle(0L, s_2.e(16), FontWeight.Companion.i(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(20), null, null, null, null, null, null, 16646009, null);
    /**
     * bodyMedium and bodySmall both use size 16, line height 20 and letter spacing -0.2, differing
     * only in weight, g() versus f(); body2 matches them too but with i().
     */
    private static final TextStyle bodyMedium = new TextStyle(0L, s_2.e(16), FontWeight.Companion.g(), null,
            null, null, null, s_2.d(-0.2), null, null, null, 0L, null, null,
            null, null, null, s_2.e(20), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle bodySmall = new TextStyle(0L, s_2.e(16), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(20), null, null, null, null, null, null, 16646009, null);
    /**
     * caption1 is the only body style with -0.3 letter spacing; caption2 keeps -0.2 and a line
     * height of 16 against caption1's 18.
     */
    private static final TextStyle caption1 = new TextStyle(0L, s_2.e(14), FontWeight.Companion.g(), null, null,
            null, null, s_2.d(-0.3), null, null, null, 0L, null, null, null,
            null, null, s_2.e(18), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle caption2 = new TextStyle(0L, s_2.e(14), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(16), null, null, null, null, null, null, 16646009, null);
    /**
     * overline and hint pass 0L in the letter-spacing slot, and their closing integer argument is
     * 16646137, while every style that passes -0.2 or -0.3 there uses 16646009.
     */
    private static final TextStyle overline = new TextStyle(0L, s_2.e(12), FontWeight.Companion.g(), null,
            null, null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(16), null,
            null, null, null, null, null, 16646137, null);
    private static final TextStyle hint = new TextStyle(0L, s_2.e(12), FontWeight.Companion.f(), null, null,
            null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(14), null,
            null, null, null, null, null, 16646137, null);

    private ZenBodyStyles() {
    }

    public TextStyle getTitle1() {
        return title1;
    }

    public TextStyle getBodyMedium() {
        return bodyMedium;
    }

    public TextStyle getHint() {
        return hint;
    }

    public TextStyle getCaption2() {
        return caption2;
    }

    public TextStyle getBodySmall() {
        return bodySmall;
    }
}
