/*
 * Supplies the theme's ripple values as a singleton implementing k_2. Both overrides build their
 * result from the same two inputs: ZenColor's inactive color, and the negated result of
 * androidx.compose.foundation.k_2.a(composer, 0). Method a passes them to k_2.a.b, and method b
 * passes them to k_2.a.a.
 */
package ru.dalretra.android.presentation.view.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

final class ZenRippleTheme implements androidx.compose.material.ripple.k_2 {
    public static final ZenRippleTheme INSTANCE = new ZenRippleTheme();

    @Override
    public long a(Composer composer, int i) {
        composer.e(-154449784);
        // The same ComposerKt.I check guards ComposerKt.S below, so the trace call is opened and
        // closed under one condition.
        if (ComposerKt.I()) {
            ComposerKt.T(-154449784, i, -1, "ru.dalretra.android.presentation.view.theme.ZenRippleTheme.defaultColor (ZenTheme.kt:111)");
        }
        long b = androidx.compose.material.ripple.k_2.a.b(ZenColor.instance.getInactive(), !androidx.compose.foundation.k_2.a(composer, 0));
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }

    @Override
    public androidx.compose.material.ripple.c_2 b(Composer composer, int i) {
        composer.e(-2075386845);
        if (ComposerKt.I()) {
            ComposerKt.T(-2075386845, i, -1, "ru.dalretra.android.presentation.view.theme.ZenRippleTheme.rippleAlpha (ZenTheme.kt:117)");
        }
        // Uses exactly the inputs that a uses, so both results depend only on the inactive color
        // and that negated flag.
        androidx.compose.material.ripple.c_2 a = androidx.compose.material.ripple.k_2.a.a(ZenColor.instance.getInactive(), !androidx.compose.foundation.k_2.a(composer, 0));
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return a;
    }

    private ZenRippleTheme() {
    }
}
