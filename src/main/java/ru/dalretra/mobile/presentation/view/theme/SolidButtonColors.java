/*
 * Supplies three composable color getters for solid buttons through one shared INSTANCE, kept
 * single by the private constructor. Each getter opens a group with $composer.e and a fixed key,
 * reads one color and closes with $composer.N before returning it as a long.
 * ZenButtonDefaults.filledButtonColors calls two of them for its disabled defaults.
 */
package ru.dalretra.mobile.presentation.view.theme;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Composer;

/**
 * Color accessors for solid buttons, used by {@code ZenButtonDefaults.filledButtonColors}.
 */
final class SolidButtonColors {

    public static final SolidButtonColors INSTANCE = new SolidButtonColors();

    private SolidButtonColors() {
    }

    public long getText(Composer $composer, int $changed) {
        $composer.e(1402515428);
        // Tracing runs only when ComposerKt.I() returns true, and ComposerKt.S() ends it under the
        // same check, so start and end stay paired.
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(1402515428, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.SolidButtonColors.<get-text> (Buttons.kt:89)");
        }
        // Unlike the two disabled getters, this color is read from the current MaterialTheme
        // rather than from a fixed ZenColor value.
        long v = MaterialTheme.INSTANCE.a($composer, MaterialTheme.$stable).n();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }

    public long getDisabledBackground(Composer $composer, int $changed) {
        $composer.e(-2138976444);
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(-2138976444, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.SolidButtonColors.<get-disabledBackground> (Buttons.kt:91)");
        }
        long v = ZenColor.Background.INSTANCE.getSheet();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }

    public long getDisabledText(Composer $composer, int $changed) {
        $composer.e(-1953527452);
        if (ComposerKt.I()) {
            ComposerKt.traceEventStart(-1953527452, $changed, -1, "ru.dalretra.mobile.presentation.view.theme.SolidButtonColors.<get-disabledText> (Buttons.kt:93)");
        }
        long v = ZenColor.Text.INSTANCE.getDisabled();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return v;
    }
}
