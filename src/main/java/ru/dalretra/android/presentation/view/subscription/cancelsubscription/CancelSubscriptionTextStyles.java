/*
 * Builds three Compose text styles (i0_2 values) for the cancel-subscription screen from the
 * regular label-small typography, shared through one INSTANCE. Minor text and header differ only
 * in the color passed in: hover for minor text, accent for the header. List items are derived from
 * the minor text style, so a change to getMinorText also reaches getListItems. Each getter takes
 * the caller's Composer and keeps its composer.e/composer.N pair and I-guarded T/S calls balanced.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription;

import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.text.i0_2;

import q0.TextUnits;

import ru.dalretra.android.presentation.view.theme.ZenColor;
import ru.dalretra.android.presentation.view.theme.ZenTypography;

final class CancelSubscriptionTextStyles {
    public static final CancelSubscriptionTextStyles INSTANCE = new CancelSubscriptionTextStyles();

    private CancelSubscriptionTextStyles() {
    }

    public final i0_2 getMinorText(Composer composer, int i) {
        composer.e(1253560483);
        if (ComposerKt.I()) {
            ComposerKt.T(1253560483, i, -1, "ru.dalretra.android.presentation.view.subscription.cancelsubscription.TextStyles.<get-minorText> (CancelSubscriptionScreen.kt:52)");
        }
        // Only the base style and the ZenColor hover color are supplied; every other slot is zero
        // or null under the fixed mask.
        i0_2 b = i0_2.e(ZenTypography.RegularTextStyles.INSTANCE.getLabelSmallStyle(), ZenColor.INSTANCE.getHover(), 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, null, 0L, null, null, null, null, null, null, 16777214, null);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }

    public final i0_2 getHeader(Composer composer, int i) {
        composer.e(1039406537);
        if (ComposerKt.I()) {
            ComposerKt.T(1039406537, i, -1, "ru.dalretra.android.presentation.view.subscription.cancelsubscription.TextStyles.<get-header> (CancelSubscriptionScreen.kt:54)");
        }
        // Same call as getMinorText except for the color argument, which here is ZenColor accent.
        i0_2 b = i0_2.e(ZenTypography.RegularTextStyles.INSTANCE.getLabelSmallStyle(), ZenColor.INSTANCE.getAccent(), 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, null, 0L, null, null, null, null, null, null, 16777214, null);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }

    public final i0_2 getListItems(Composer composer, int i) {
        composer.e(827283235);
        if (ComposerKt.I()) {
            ComposerKt.T(827283235, i, -1, "ru.dalretra.android.presentation.view.subscription.cancelsubscription.TextStyles.<get-listItems> (CancelSubscriptionScreen.kt:56)");
        }
        // Starts from getMinorText and passes it i & 14, so only bits 1 to 3 of the caller's flags
        // reach it (23 becomes 6). TextUnits.sp(30) goes into one slot, under a different mask
        // from the other two getters.
        i0_2 b = i0_2.e(getMinorText(composer, i & 14), 0L, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, null, null, null, null, TextUnits.sp(30), null, null, null, null, null, null, 16646143, null);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        composer.N();
        return b;
    }
}
