/*
 * Holds the planning calendar's cell sizes and day colours in a singleton reached through
 * INSTANCE. The cell sizes and the dimmed colour are computed once, when the class loads. The
 * other colours are read from the ZenColor palette on every call, through getters that take a
 * Composer and a $changed value. Each of those getters brackets its palette read between
 * $composer.e and $composer.N, using a key of its own. When ComposerKt.I() is true, it also
 * brackets the read between ComposerKt.T and ComposerKt.S.
 */
package ru.dalretra.android.presentation.view.plan.calendar;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.q1_2;

import q0.h_2;

import ru.dalretra.android.presentation.view.theme.ZenColor;

public final class PlanCalendarConstants {

    public static final PlanCalendarConstants INSTANCE = new PlanCalendarConstants();

    private static final float cellWidth = h_2.f(269);

    private static final float cellHeight = h_2.f(234);

    /**
     * Built from the sheet colour with q1_2.p in the static initialiser. Unlike the colours that
     * the Composer getters return, it is fixed at class load, so getDimmedColor needs no Composer.
     */
    private static final long dimmedColor = q1_2.p(ZenColor.INSTANCE.getSheet(), 0.5f, 0f, 0f, 0f, 14, null);

    private PlanCalendarConstants() {
    }

    public final float getCellWidth() {
        return cellWidth;
    }

    public final float getCellHeight() {
        return cellHeight;
    }

    /**
     * Returns the palette's primary colour. The key passed to $composer.e is also passed to
     * ComposerKt.T, and each opening call is matched by its closing call on the single path
     * through the method. Keep them paired if the body grows.
     */
    public final long getCurrentDayColor(Composer $composer, int $changed) {
        $composer.e(-402209749);
        if (ComposerKt.I()) {
            ComposerKt.T(-402209749, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-currentDayColor> (PlanningScreen.kt:133)");
        }
        long currentDayColor = ZenColor.INSTANCE.getPrimary();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return currentDayColor;
    }

    public final long getDefaultDayColor(Composer $composer, int $changed) {
        $composer.e(417763483);
        if (ComposerKt.I()) {
            ComposerKt.T(417763483, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-defaultDayColor> (PlanningScreen.kt:135)");
        }
        long defaultDayColor = ZenColor.INSTANCE.getAccent();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return defaultDayColor;
    }

    /**
     * Derived from the accent colour through q1_2.p with 0.8f. It is recomputed on each call
     * rather than cached like dimmedColor.
     */
    public final long getEmptyDayColor(Composer $composer, int $changed) {
        $composer.e(1918879363);
        if (ComposerKt.I()) {
            ComposerKt.T(1918879363, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-emptyDayColor> (PlanningScreen.kt:137)");
        }
        long emptyDayColor = q1_2.p(ZenColor.INSTANCE.getAccent(), 0.8f, 0f, 0f, 0f, 14, null);
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return emptyDayColor;
    }

    /**
     * Uses the scrim colour. The getters below follow the same bracketing and differ only in their
     * key and palette entry.
     */
    public final long getExpiredDayColor(Composer $composer, int $changed) {
        $composer.e(469421523);
        if (ComposerKt.I()) {
            ComposerKt.T(469421523, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-expiredDayColor> (PlanningScreen.kt:129)");
        }
        long expiredDayColor = ZenColor.INSTANCE.getScrim();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return expiredDayColor;
    }

    public final long getDimmedColor() {
        return dimmedColor;
    }

    public final long getIncomeColor(Composer $composer, int $changed) {
        $composer.e(-724027977);
        if (ComposerKt.I()) {
            ComposerKt.T(-724027977, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-incomeColor> (PlanningScreen.kt:139)");
        }
        long incomeColor = ZenColor.INSTANCE.getLightGray();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return incomeColor;
    }

    public final long getInverseTextColor(Composer $composer, int $changed) {
        $composer.e(1767069055);
        if (ComposerKt.I()) {
            ComposerKt.T(1767069055, $changed, -1, "ru.dalretra.android.presentation.view.plan.calendar.Constants.<get-inverseTextColor> (PlanningScreen.kt:131)");
        }
        long inverseTextColor = ZenColor.INSTANCE.getDivider();
        if (ComposerKt.I()) {
            ComposerKt.S();
        }
        $composer.N();
        return inverseTextColor;
    }
}
