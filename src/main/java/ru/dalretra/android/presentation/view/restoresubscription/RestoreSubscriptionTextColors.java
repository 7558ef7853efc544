/*
 * Supplies Compose text colors for the restore-subscription screen as packed long values, through
 * one shared INSTANCE. Title and user colors come from one of two sources, chosen by
 * k_2.a(composer, 0), while the instructions color is fixed to ZenColor hover. Every getter needs
 * the caller's Composer and brackets its work with a composer.e/composer.N pair plus I-guarded T/S
 * calls; those pairs must stay balanced if a getter is edited.
 */
package ru.dalretra.android.presentation.view.restoresubscription;

import androidx.compose.foundation.k_2;
import androidx.compose.material3.s_2;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Composer;

import ru.dalretra.android.presentation.view.theme.ZenColor;

final class RestoreSubscriptionTextColors {
    public static final RestoreSubscriptionTextColors INSTANCE = new RestoreSubscriptionTextColors();

    private RestoreSubscriptionTextColors() {
    }

    public final long getTitle(Composer composer, int i) {
        composer.e(-529476073);
        if (ComposerKt.I()) {
            ComposerKt.T(-529476073, i, -1, "ru.dalretra.android.presentation.view.restoresubscription.TextColors.<get-title> (RestoreSubscriptionScreen.kt:64)");
        }
        // When k_2.a(composer, 0) is false, the color is read from s_2 through the composer; when
        // it is true, the color is ZenColor hover.
        long b = !k_2.a(composer, 0) ? s_2.a.a(composer, s_2.b).i() : ZenColor.INSTANCE.getHover();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }

    public final long getUser(Composer composer, int i) {
        composer.e(51878267);
        if (ComposerKt.I()) {
            ComposerKt.T(51878267, i, -1, "ru.dalretra.android.presentation.view.restoresubscription.TextColors.<get-user> (RestoreSubscriptionScreen.kt:70)");
        }
        long b = !k_2.a(composer, 0) ? s_2.a.a(composer, s_2.b).i() : ZenColor.INSTANCE.getHover();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }

    public final long getInstructions(Composer composer, int i) {
        composer.e(-557777861);
        if (ComposerKt.I()) {
            ComposerKt.T(-557777861, i, -1, "ru.dalretra.android.presentation.view.restoresubscription.TextColors.<get-instructions> (RestoreSubscriptionScreen.kt:76)");
        }
        // Unlike title and user, there is no branch here: the same hover color comes back whatever
        // the composer state.
        long hover = ZenColor.INSTANCE.getHover();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return hover;
    }
}
