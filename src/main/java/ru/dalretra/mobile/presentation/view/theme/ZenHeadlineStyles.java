/*
 * Holds eight fixed headline TextStyle values built once at class load and shared through
 * INSTANCE; getHeadline2 is the only accessor and returns the same object on every call. As in the
 * body styles, each one sets font size, weight, letter spacing and line height through the second,
 * third, eighth and eighteenth TextStyle constructor arguments and leaves the rest at 0L or null.
 */
package ru.dalretra.mobile.presentation.view.theme;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.TextStyle;

import q0.s_2;

/**
 * Headline text styles. Colors are left unspecified.
 */
public final class ZenHeadlineStyles {

    public static final ZenHeadlineStyles INSTANCE = new ZenHeadlineStyles();

    /**
     * Only headline1, caption1 and caption2 pass -0.2 letter spacing and end with 16646009; the
     * other five pass 0L there and end with 16646137.
     */
    private static final TextStyle headline1 = new TextStyle(0L, s_2.e(32), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(34), null, null, null, null, null, null, 16646009, null);
    /**
     * headline2 pairs size 28 with line height 32 and the f() weight; this is the object
     * getHeadline2 hands out.
     */
    private static final TextStyle headline2 = new TextStyle(0L, s_2.e(28), FontWeight.Companion.f(), null, null,
            null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(32), null, null, null,
            null, null, null, 16646137, null);
    /**
     * title1 and body1 share size 24 and line height 32, as title2 and body2 share 20 and 24, and
     * each pair differs only in weight, g() versus f().
     */
    private static final TextStyle title1 = new TextStyle(0L, s_2.e(24), FontWeight.Companion.g(), null, null,
            null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(32), null, null, null,
            null, null, null, 16646137, null);
    private static final TextStyle title2 = new TextStyle(0L, s_2.e(20), FontWeight.Companion.g(), null, null,
            null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(24), null, null, null,
            null, null, null, 16646137, null);
    private static final TextStyle body1 = new TextStyle(0L, s_2.e(24), FontWeight.Companion.f(), null, null,
            null, null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(32), null, null, null,
            null, null, null, 16646137, null);
    private static final TextStyle body2 = new TextStyle(0L, s_2.e(20), FontWeight.Companion.f(), null, null, null,
            null, 0L, null, null, null, 0L, null, null, null, null, null, s_2.e(24), null, null, null, null,
            null, null, 16646137, null);
    private static final TextStyle caption1 = new TextStyle(0L, s_2.e(18), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(24), null, null, null, null, null, null, 16646009, null);
    private static final TextStyle caption2 = new TextStyle(0L, s_2.e(16), FontWeight.Companion.f(), null, null,
            null, null, s_2.d(-0.2), null, null, null, 0L, null, null, null,
            null, null, s_2.e(20), null, null, null, null, null, null, 16646009, null);

    private ZenHeadlineStyles() {
    }

    public TextStyle getHeadline2() {
        return headline2;
    }
}
