/*
 * Holds two fixed size values and builds a TextFieldColors set for text fields. textFieldColors
 * reads a bit mask that swaps unspecified colors for defaults, passes the resolved values to a
 * DefaultTextFieldColors, and returns that object. The defaults come from ZenColor, from
 * q1_2.b.f(), or from values read through the composer. The class is reached through the INSTANCE
 * singleton, since its constructor is private.
 */
package ru.dalretra.android.presentation.view.theme;

import androidx.compose.material.g_2;
import androidx.compose.material.w_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.q1_2;

public final class TextFieldDefaults2 {
    public static final TextFieldDefaults2 INSTANCE = new TextFieldDefaults2();

    /**
     * Both sizes are computed once, when the class loads, and the getters return them unchanged.
     */
    private static final float MinHeight = q0.h_2.f(56);
    private static final float MaxWidth = q0.h_2.f(280);
    private TextFieldDefaults2() {

    }

    public final float getMinHeight() {
        return MinHeight;
    }

    public final float getMaxWidth() {
        return MaxWidth;
    }

    /**
     * Must run during composition, because several defaults are read through the composer. Each
     * color argument is used as given unless its bit in i4 is set. For example, i4 = 5 sets bits 1
     * and 4, so textColor becomes the ZenColor accent and containerColor becomes q1_2.b.f(), while
     * disabledTextColor keeps the passed value. i and i2 go only to the trace call.
     */
    public final TextFieldColors textFieldColors(long textColor, long disabledTextColor, long containerColor, long cursorColor, long errorCursorColor, long focusedIndicatorColor, long unfocusedIndicatorColor, long errorIndicatorColor, long disabledIndicatorColor, long focusedLeadingIconColor, long unfocusedLeadingIconColor, long disabledLeadingIconColor, long errorLeadingIconColor, long focusedTrailingIconColor, long unfocusedTrailingIconColor, long disabledTrailingIconColor, long errorTrailingIconColor, long focusedLabelColor, long unfocusedLabelColor, long disabledLabelColor, long errorLabelColor, Composer composer, int i, int i2, int i3, int i4) {
        // Opens with the same key as the trace call below; composer.N() closes the body just
        // before the return.
        composer.e(-678572044);
        // each set bit of i4 marks a parameter that takes its default value
        long accent = (i4 & 1) != 0 ? ZenColor.instance.getAccent() : textColor;
        long f = (i4 & 2) != 0 ? q1_2.b.f() : disabledTextColor;
        long f2 = (i4 & 4) != 0 ? q1_2.b.f() : containerColor;
        long primary = (i4 & 8) != 0 ? ZenColor.instance.getPrimary() : cursorColor;
        long scrim = (i4 & 16) != 0 ? ZenColor.instance.getScrim() : errorCursorColor;
        long primary2 = (i4 & 32) != 0 ? ZenColor.instance.getPrimary() : focusedIndicatorColor;
        // The parameter itself is overwritten because the bit-128 default on the next line is
        // derived from it. Bits 512, 4096, 65536 and 524288 follow the same pattern, each feeding
        // the default right after it.
        if ((i4 & 64) != 0) {
            unfocusedIndicatorColor = ZenColor.instance.getSheet();
        }
        long p = (i4 & 128) != 0 ? q1_2.p(unfocusedIndicatorColor, g_2.a.b(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null) : errorIndicatorColor;
        long b = (i4 & 256) != 0 ? w_2.a.a(composer, w_2.b).b() : disabledIndicatorColor;
        if ((i4 & 512) != 0) {
            focusedLeadingIconColor = q1_2.p(w_2.a.a(composer, w_2.b).g(), 0.54f, 0.0f, 0.0f, 0.0f, 14, null);
        }
        long p2 = (i4 & 1024) != 0 ? q1_2.p(focusedLeadingIconColor, g_2.a.b(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null) : unfocusedLeadingIconColor;
        // With bit 2048 set, this reuses the already resolved focusedLeadingIconColor, so it
        // follows any default that bit 512 applied.
        long j = (i4 & 2048) != 0 ? focusedLeadingIconColor : disabledLeadingIconColor;
        if ((i4 & 4096) != 0) {
            errorLeadingIconColor = q1_2.p(w_2.a.a(composer, w_2.b).g(), 0.54f, 0.0f, 0.0f, 0.0f, 14, null);
        }
        long p3 = (i4 & 8192) != 0 ? q1_2.p(errorLeadingIconColor, g_2.a.b(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null) : focusedTrailingIconColor;
        long b2 = (i4 & 16384) != 0 ? w_2.a.a(composer, w_2.b).b() : unfocusedTrailingIconColor;
        long primary3 = (32768 & i4) != 0 ? ZenColor.instance.getPrimary() : disabledTrailingIconColor;
        if ((65536 & i4) != 0) {
            errorTrailingIconColor = ZenColor.instance.getSheet();
        }
        long p4 = (131072 & i4) != 0 ? q1_2.p(errorTrailingIconColor, g_2.a.b(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null) : focusedLabelColor;
        long b3 = (262144 & i4) != 0 ? w_2.a.a(composer, w_2.b).b() : unfocusedLabelColor;
        if ((i4 & 524288) != 0) {
            disabledLabelColor = q1_2.p(w_2.a.a(composer, w_2.b).g(), g_2.a.d(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null);
        }
        long p5 = (i4 & 1048576) != 0 ? q1_2.p(disabledLabelColor, g_2.a.b(composer, g_2.b), 0.0f, 0.0f, 0.0f, 14, null) : errorLabelColor;
        // ComposerKt.T runs only when ComposerKt.I() is true, and the same check is made again
        // before ComposerKt.S.
        if (ComposerKt.I()) {
            ComposerKt.T(-678572044, i, i2, "ru.dalretra.android.presentation.view.theme.TextFieldDefaults.textFieldColors (CustomField.kt:1054)");
        }
        // The constructor takes the values in its own order, not the parameter order; for example,
        // containerColor's value f2 is passed fifteenth.
        DefaultTextFieldColors defaultTextFieldColors = new DefaultTextFieldColors(accent, f, primary, scrim, primary2, unfocusedIndicatorColor, b, p, focusedLeadingIconColor, p2, j, errorLeadingIconColor, p3, b2, f2, primary3, errorTrailingIconColor, p4, b3, disabledLabelColor, p5, null);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return defaultTextFieldColors;
    }


}
