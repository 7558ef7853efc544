package ru.dalretra.android.presentation.view.theme;

import androidx.compose.ui.text.font.g_2;
import androidx.compose.ui.text.font.q_2;
import androidx.compose.ui.text.font.v_2;
import androidx.compose.ui.text.i0_2;

import kotlin.collections.o_2;

import q0.s_2;

import ru.dalretra.android.R;

/**
 * App text styles built on one Roboto family, each bound to a palette color.
 */
public abstract class ZenTypographyKt {
    /**
     * The family maps each weight to a bundled font file; the italic file adds a style so italic
     * text does not fall back to a synthesized slant.
     */
    private static final g_2 RobotoFamily = androidx.compose.ui.text.font.i_2.a(o_2.n(androidx.compose.ui.text.font.l_2.b(R.font.roboto_regular, null, 0, 0, 14, null), androidx.compose.ui.text.font.l_2.b(R.font.roboto_medium, v_2.b.c(), 0, 0, 12, null), androidx.compose.ui.text.font.l_2.b(R.font.roboto_light, v_2.b.b(), 0, 0, 12, null), androidx.compose.ui.text.font.l_2.b(R.font.roboto_bold, v_2.b.a(), 0, 0, 12, null), androidx.compose.ui.text.font.l_2.b(R.font.roboto_thin, v_2.b.e(), 0, 0, 12, null), androidx.compose.ui.text.font.l_2.b(R.font.roboto_italic, v_2.b.d(), q_2.b.a(), 0, 8, null)));

    public static final i0_2 getLabelSmall() {
        // The trailing int is a mask of arguments left at default; here line height is passed too,
        // so the mask differs from styles that keep it at default.
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(16), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, 0, null, null, null, null, null, null, 16777080, null);
    }

    /**
     * Uses the same mask as most styles below, which differs from the label above because line
     * height is passed here.
     */
    public static final i0_2 getLabelCaps() {
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(14), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(10), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getTitle() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(18), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getTitleSecondary() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(18), v_2.b.g(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getSubhead() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(16), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getBodySmall() {
        return new i0_2(ZenColor.instance.getPrimary(), s_2.e(14), v_2.b.g(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getBodySmallSecondary() {
        return new i0_2(ZenColor.instance.getPrimary(), s_2.e(14), v_2.b.g(), null, null, null, null, s_2.d(-0.3d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getBodyGray() {
        return new i0_2(ZenColor.instance.getOnSurface(), s_2.e(14), v_2.b.g(), null, null, null, null, s_2.d(-0.3d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getHeadlineXL() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(32), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(34), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getSubtitle() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(16), v_2.b.g(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(20), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getSubtitleSecondary() {
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(16), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(20), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getCaption() {
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(12), v_2.b.f(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(14), null, null, null, null, null, null, 16646008, null);
    }

    /**
     * Letter spacing is 0 and marked as default, hence a different mask from the captions above
     * that set -0.2 sp.
     */
    public static final i0_2 getCaptionAccent() {
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(12), v_2.b.f(), null, null, null, null, 0, null, null, null, 0, null, null, null, null, null, s_2.e(14), null, null, null, null, null, null, 16646136, null);
    }

    public static final i0_2 getCaptionLight() {
        return new i0_2(ZenColor.instance.getScrim(), s_2.e(12), v_2.b.f(), null, null, null, null, 0, null, null, null, 0, null, null, null, null, null, s_2.e(14), null, null, null, null, null, null, 16646136, null);
    }

    public static final i0_2 getBodyMedium() {
        return new i0_2(ZenColor.instance.getAccent(), s_2.e(16), v_2.b.g(), null, null, null, null, s_2.d(-0.2d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getBodyLight() {
        return new i0_2(ZenColor.instance.getScrim(), s_2.e(14), v_2.b.g(), null, null, null, null, s_2.d(-0.3d), null, null, null, 0, null, null, null, null, null, s_2.e(14), null, null, null, null, null, null, 16646008, null);
    }

    public static final i0_2 getBodyAccent() {
        return new i0_2(ZenColor.instance.getSheet(), s_2.e(14), v_2.b.g(), null, null, null, null, s_2.d(-0.3d), null, null, null, 0, null, null, null, null, null, s_2.e(18), null, null, null, null, null, null, 16646008, null);
    }

    /**
     * Sets only color, size and weight; every other attribute stays at default.
     */
    public static final i0_2 getOverline() {
        return new i0_2(ZenColor.instance.getPrimary(), s_2.e(12), v_2.b.f(), null, null, null, null, 0, null, null, null, 0, null, null, null, null, null, 0, null, null, null, null, null, null, 16777208, null);
    }
}
