/*
 * Provides styling for Compose Material 3 buttons through one shared INSTANCE: a fixed shape and
 * content padding built at class load, a zero elevation, and color factories for filled, text and
 * outlined buttons. Each color factory fills any argument whose bit is set in $default from
 * ZenColor or SolidButtonColors, then hands the four colors to a ButtonDefaults method and returns
 * its ButtonColors. Every composable method wraps its work between $composer.e with its own key
 * and $composer.N, tracing only when ComposerKt.I() is true.
 */
package ru.dalretra.mobile.presentation.view.theme;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.material3.ButtonElevation;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Composer;

import p.f_2;
import p.g_2;

import q0.h_2;

/**
 * App-specific button defaults: colors, elevation, shape and content padding.
 */
public final class ZenButtonDefaults {

    public static final ZenButtonDefaults INSTANCE = new ZenButtonDefaults();

    /**
     * Built once from the value 34 passed through h_2.f and returned by getShape, so every caller
     * shares this instance.
     */
    private static final f_2 shape = g_2.c(h_2.f(34));

    /**
     * Built from 64, 16, 64, 16, so the first and third values match and so do the second and
     * fourth; getContentPadding returns this one shared object.
     */
    private static final androidx.compose.foundation.layout.PaddingValues contentPadding =
            PaddingKt.d(
                    h_2.f(64),
                    h_2.f(16),
                    h_2.f(64),
                    h_2.f(16)
            );

    private ZenButtonDefaults() {
    }

    public f_2 getShape() {
        return shape;
    }

    public androidx.compose.foundation.layout.PaddingValues getContentPadding() {
        return contentPadding;
    }

    public androidx.compose.material3.ButtonColors filledButtonColors(long containerColor, long contentColor,
                                                     long disabledContainerColor, long disabledContentColor,
                                                     Composer $composer, int $changed, int $default) {
        $composer.e(2116476602);
        // Bit 1 of $default selects the default container color, bit 2 the content color, bit 4
        // the disabled container and bit 8 the disabled content; for example $default = 5 takes c0
        // and c2 from the defaults and c1 and c3 from the arguments.
        long c0 = ($default & 1) != 0 ? ZenColor.ButtonSolid.INSTANCE.getDisabled() : containerColor;
        long c1 = ($default & 2) != 0 ? ZenColor.ButtonSolid.INSTANCE.getLabel() : contentColor;
        // These defaults come from SolidButtonColors getters, which run inside this group and open
        // and close their own groups before tracing starts here.
        long c2 = ($default & 4) != 0 ? SolidButtonColors.INSTANCE.getDisabledBackground($composer, 6) : disabledContainerColor;
        long c3 = ($default & 8) != 0 ? SolidButtonColors.INSTANCE.getDisabledText($composer, 6) : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(2116476602, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.ZenButtonDefaults.filledButtonColors (Buttons.kt:53)");
        }
        // The masks 14, 112, 896 and 7168 together keep bits 1 through 12 of $changed, and
        // ButtonDefaults.$stable shifted left by 12 is OR-ed in.
        androidx.compose.material3.ButtonColors v = androidx.compose.material3.ButtonDefaults.INSTANCE.a(
                c0, c1, c2, c3, $composer,
                ($changed & 14) | ($changed & 112) | ($changed & 896) | ($changed & 7168)
                        | (androidx.compose.material3.ButtonDefaults.$stable << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }

    /**
     * Colors for text buttons; the container is transparent by default.
     */
    public androidx.compose.material3.ButtonColors textButtonColors(long containerColor, long contentColor,
                                                      long disabledContainerColor, long disabledContentColor,
                                                      Composer $composer, int $changed, int $default) {
        $composer.e(-180685051);
        // By default both container colors are ZenColor transparent, so unless callers pass
        // containers only the content color separates enabled from disabled.
        long c0 = ($default & 1) != 0 ? ZenColor.INSTANCE.getTransparent() : containerColor;
        long c1 = ($default & 2) != 0 ? ZenColor.ButtonLink.INSTANCE.getText() : contentColor;
        long c2 = ($default & 4) != 0 ? ZenColor.INSTANCE.getTransparent() : disabledContainerColor;
        long c3 = ($default & 8) != 0 ? ZenColor.Text.INSTANCE.getDisabled() : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(-180685051, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.ZenButtonDefaults.textButtonColors (Buttons.kt:79)");
        }
        androidx.compose.material3.ButtonColors v = androidx.compose.material3.ButtonDefaults.INSTANCE.o(
                c0, c1, c2, c3, $composer,
                ($changed & 14) | ($changed & 112) | ($changed & 896) | ($changed & 7168)
                        | (androidx.compose.material3.ButtonDefaults.$stable << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }

    public ButtonElevation getNoElevation(Composer $composer, int $changed) {
        $composer.e(-1509507594);
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(-1509507594, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.ZenButtonDefaults.<get-noElevation> (Buttons.kt:41)");
        }
        // Every elevation value passed is zero, whether built through h_2.f(0) or given as 0f.
        ButtonElevation v = androidx.compose.material3.ButtonDefaults.INSTANCE.b(
                h_2.f(0), h_2.f(0), h_2.f(0), 0f, 0f, $composer,
                0 | 0x1B6 | (androidx.compose.material3.ButtonDefaults.$stable << 15), 24);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }

    public androidx.compose.material3.ButtonColors outlinedButtonColors(long containerColor, long contentColor,
                                                      long disabledContainerColor, long disabledContentColor,
                                                      Composer $composer, int $changed, int $default) {
        $composer.e(603448890);
        // Defaults match textButtonColors, with transparent containers and ZenColor.Text disabled
        // content, except the content color comes from ZenColor.ButtonBorder.
        long c0 = ($default & 1) != 0 ? ZenColor.INSTANCE.getTransparent() : containerColor;
        long c1 = ($default & 2) != 0 ? ZenColor.ButtonBorder.INSTANCE.getLabel() : contentColor;
        long c2 = ($default & 4) != 0 ? ZenColor.INSTANCE.getTransparent() : disabledContainerColor;
        long c3 = ($default & 8) != 0 ? ZenColor.Text.INSTANCE.getDisabled() : disabledContentColor;
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(603448890, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.ZenButtonDefaults.outlinedButtonColors (Buttons.kt:66)");
        }
        androidx.compose.material3.ButtonColors v = androidx.compose.material3.ButtonDefaults.INSTANCE.n(
                c0, c1, c2, c3, $composer,
                ($changed & 14) | ($changed & 112) | ($changed & 896) | ($changed & 7168)
                        | (androidx.compose.material3.ButtonDefaults.$stable << 12), 0);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }
}
