package ru.dalretra.android.presentation.view.theme;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.a0_2;
import androidx.compose.material3.ButtonElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.q1_2;

import p.f_2;
import p.g_2;

/**
 * Shape, padding, elevation and color defaults for the app's Material 3 buttons.
 */
public final class ZenButtonDefaults {
    public static final ZenButtonDefaults INSTANCE = new ZenButtonDefaults();

    /**
     * A 34 dp corner radius, so buttons of ordinary height look like pills.
     */
    private static final f_2 ButtonShape = g_2.c(q0.h_2.f(34));
    private static final a0_2 ContentPadding;

    static {
        // 64 dp on the sides and 16 dp top and bottom, giving wide buttons.
        float f = 64;
        float f2 = 16;
        ContentPadding = PaddingKt.d(q0.h_2.f(f), q0.h_2.f(f2), q0.h_2.f(f), q0.h_2.f(f2));
    }

    private ZenButtonDefaults() {
    }

    /**
     * Zero for the default, pressed and focused states; the remaining elevations keep the library
     * defaults, as the last mask argument says.
     */
    public final ButtonElevation getNoElevation(Composer $composer, int i) {
        $composer.e(-1994638313);
        if (ComposerKt.I()) {
            ComposerKt.T(-1994638313, i, -1, "ru.dalretra.android.presentation.view.theme.ZenButtonDefaults.<get-noElevation> (Buttons.kt:61)");
        }
        int i2 = androidx.compose.material3.b_2.o;
        // 0x1b6 marks the three passed elevations as static, and the shifted value passes the
        // defaults object's own flags.
        ButtonElevation b = androidx.compose.material3.b_2.a.b(q0.h_2.f(0), q0.h_2.f(0), q0.h_2.f(0), 0.0f, 0.0f, $composer, (i2 << 15) | 0x1b6, 24);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return b;
    }

    public final f_2 getButtonShape() {
        return ButtonShape;
    }

    public final a0_2 getContentPadding() {
        return ContentPadding;
    }

    /**
     * Bits 0 to 3 of i2 pick defaults for the four colors in parameter order.
     */
    public final androidx.compose.material3.a_2 filledButtonColors(long containerColor, long contentColor, long disabledContainerColor, long disabledContentColor, Composer composer, int i, int i2) {
        composer.e(-1258277933);
        long pressedFill = (i2 & 1) != 0 ? ZenColor.ButtonSolid.instance.getPressedFill() : containerColor;
        long onSurface = (i2 & 2) != 0 ? ZenColor.instance.getOnSurface() : contentColor;
        long disabledBackground = (i2 & 4) != 0 ? SolidButtonColors.INSTANCE.getDisabledBackground(composer, 6) : disabledContainerColor;
        long disabledText = (i2 & 8) != 0 ? SolidButtonColors.INSTANCE.getDisabledText(composer, 6) : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.T(-1258277933, i, -1, "ru.dalretra.android.presentation.view.theme.ZenButtonDefaults.filledButtonColors (Buttons.kt:71)");
        }
        int i6 = androidx.compose.material3.b_2.o;
        // The caller's change flags for the four colors pass through in place, 3 bits per
        // argument, with the defaults object's flags above them.
        androidx.compose.material3.a_2 a2 = androidx.compose.material3.b_2.a.a(pressedFill, onSurface, disabledBackground, disabledText, composer, (i & 0x1c00) | (i & 14) | (i & 112) | (i & 896) | (i6 << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return a2;
    }

    /**
     * Container colors default to transparent, so only the outline color and text show.
     */
    public final androidx.compose.material3.a_2 outlinedButtonColors(long containerColor, long contentColor, long disabledContainerColor, long disabledContentColor, Composer composer, int i, int i2) {
        composer.e(-917496749);
        long e = (i2 & 1) != 0 ? q1_2.b.e() : containerColor;
        // With no content color given, the text takes the disabled outline color, even on an
        // enabled button.
        long disabledOutline = (i2 & 2) != 0 ? ZenColor.ButtonBorder.instance.getDisabledOutline() : contentColor;
        long e2 = (i2 & 4) != 0 ? q1_2.b.e() : disabledContainerColor;
        long disabled = (i2 & 8) != 0 ? ZenColor.Text.instance.getDisabled() : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.T(-917496749, i, -1, "ru.dalretra.android.presentation.view.theme.ZenButtonDefaults.outlinedButtonColors (Buttons.kt:84)");
        }
        int i6 = androidx.compose.material3.b_2.o;
        androidx.compose.material3.a_2 n = androidx.compose.material3.b_2.a.n(e, disabledOutline, e2, disabled, composer, (i & 0x1c00) | (i & 14) | (i & 112) | (i & 896) | (i6 << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return n;
    }

    /**
     * A text button has a transparent container; only the link text color marks it.
     */
    public final androidx.compose.material3.a_2 textButtonColors(long containerColor, long contentColor, long disabledContainerColor, long disabledContentColor, Composer composer, int i, int i2) {
        composer.e(544154856);
        long e = (i2 & 1) != 0 ? q1_2.b.e() : containerColor;
        long text = (i2 & 2) != 0 ? ZenColor.ButtonLink.instance.getText() : contentColor;
        long e2 = (i2 & 4) != 0 ? q1_2.b.e() : disabledContainerColor;
        long disabled = (i2 & 8) != 0 ? ZenColor.Text.instance.getDisabled() : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.T(544154856, i, -1, "ru.dalretra.android.presentation.view.theme.ZenButtonDefaults.textButtonColors (Buttons.kt:97)");
        }
        int i6 = androidx.compose.material3.b_2.o;
        androidx.compose.material3.a_2 o = androidx.compose.material3.b_2.a.o(e, text, e2, disabled, composer, (i & 0x1c00) | (i & 14) | (i & 112) | (i & 896) | (i6 << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return o;
    }
}
