package ru.dalretra.android.presentation.view.theme;

import androidx.compose.material3.s_2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

/**
 * Stateless singleton holding solid-button colors that must be read inside composition.
 */
final class SolidButtonColors {
    public static final SolidButtonColors INSTANCE = new SolidButtonColors();

    private SolidButtonColors() {
    }

    /**
     * Each getter opens a replaceable group with its own key and must close it with N before
     * returning, or the composer's group stack goes out of balance.
     */
    public final long getText(Composer composer, int i) {
        composer.e(-1916237847);
        // Trace calls run only while composition tracing is on; T and S must stay paired.
        if (ComposerKt.I()) {
            ComposerKt.T(-1916237847, i, -1, "ru.dalretra.android.presentation.view.theme.SolidButtonColors.<get-text> (Buttons.kt:107)");
        }
        long n = s_2.a.a(composer, s_2.b).n();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return n;
    }

    /**
     * Unlike the text color, this one comes from the app palette rather than the Material theme.
     */
    public final long getDisabledBackground(Composer composer, int i) {
        composer.e(-33336183);
        if (ComposerKt.I()) {
            ComposerKt.T(-33336183, i, -1, "ru.dalretra.android.presentation.view.theme.SolidButtonColors.<get-disabledBackground> (Buttons.kt:109)");
        }
        long secondary = ZenColor.Background.instance.getSecondary();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return secondary;
    }

    public final long getDisabledText(Composer composer, int i) {
        composer.e(1420615273);
        if (ComposerKt.I()) {
            ComposerKt.T(1420615273, i, -1, "ru.dalretra.android.presentation.view.theme.SolidButtonColors.<get-disabledText> (Buttons.kt:111)");
        }
        long disabled = ZenColor.Text.instance.getDisabled();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return disabled;
    }
}
