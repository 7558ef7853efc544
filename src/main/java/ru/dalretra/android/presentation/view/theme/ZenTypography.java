package ru.dalretra.android.presentation.view.theme;

import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;

import unit.TextUnits;

/**
 * Типографика приложения: стили текста для Compose-экранов.
 */
public final class ZenTypography {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public final static ZenTypography INSTANCE = new ZenTypography();
    private ZenTypography() {}

    /**
     * Regular-size styles. Each getter returns a field whose name may differ from its own, so
     * check the field before reusing a style.
     */
    public static final class RegularTextStyles {
        public static final RegularTextStyles INSTANCE = new RegularTextStyles();
        private RegularTextStyles() {}

        public final TextStyle getLargeTitleStyle() { return largeTitle; }
        public final TextStyle getSectionTitleStyle() { return sectionTitle; }
        /**
         * Returns caption: 14sp, line height 18sp, letter spacing -0.3sp.
         */
        public final TextStyle getSubtitleStyle() { return caption; }

        /**
         * Returns labelLarge: 16sp, line height 20sp.
         */
        public final TextStyle getBodyLargeStyle() { return labelLarge; }
        /**
         * Returns subtitle: 18sp, line height 22sp.
         */
        public final TextStyle getBodySmallStyle() { return subtitle; }
        public final TextStyle getFootnoteStyle() { return footnote; }
        /**
         * Returns overline: 14sp, line height 16sp.
         */
        public final TextStyle getLabelLargeStyle() { return overline; }

        public final TextStyle getLabelSmallStyle() { return labelSmall; }

        /**
         * Returns bodyLarge: 18sp, line height 24sp.
         */
        public final TextStyle getCaptionStyle() { return bodyLarge; }

        // TextStyles
        private static final TextStyle largeTitle =
                new TextStyle(0, TextUnits.sp(24), FontWeight.Companion.g(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(28), null, null, null, null, null, null, 16646009, null);

        /**
         * Same size, spacing and line height as largeTitle; only the weight differs.
         */
        private static final TextStyle sectionTitle =
                new TextStyle(0, TextUnits.sp(24), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(28), null, null, null, null, null, null, 16646009, null);

        private static final TextStyle subtitle =
                new TextStyle(0, TextUnits.sp(18), FontWeight.Companion.g(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(22), null, null, null, null, null, null, 16646009, null);


        private static final TextStyle bodyLarge =
                new TextStyle(0, TextUnits.sp(18), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(24), null, null, null, null, null, null, 16646009, null);
        private static final TextStyle bodySmall =
                new TextStyle(0, TextUnits.sp(16), FontWeight.Companion.i(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(20), null, null, null, null, null, null, 16646009, null);

        // 16sp / lh=20 / ls=-0.2sp
        private static final TextStyle labelLarge =
                new TextStyle(0, TextUnits.sp(16), FontWeight.Companion.g(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(20), null, null, null, null, null, null, 16646009, null);

        // 16sp / lh=20 / ls=-0.2sp
        private static final TextStyle labelSmall =
                new TextStyle(0, TextUnits.sp(16), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(20), null, null, null, null, null, null, 16646009, null);

        // 14sp / lh=18 / ls=-0.3sp
        private static final TextStyle caption =
                new TextStyle(0, TextUnits.sp(14), FontWeight.Companion.g(), null, null, null, null, TextUnits.spFromDouble(-0.3), null, null, null, 0, null, null, null, null, null, TextUnits.sp(18), null, null, null, null, null, null, 16646009, null);


        /**
         * Line height 16sp is only 2sp above the 14sp font, tighter than the other 14sp style.
         */
        private static final TextStyle overline =
                new TextStyle(0, TextUnits.sp(14), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(16), null, null, null, null, null, null, 16646009, null);

        // 12sp / lh=16
        private static final TextStyle hint =
                new TextStyle(0, TextUnits.sp(12), FontWeight.Companion.g(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(16), null, null, null, null, null, null, 16646137, null);

        // 12sp / lh=14
        private static final TextStyle footnote =
                new TextStyle(0, TextUnits.sp(12), FontWeight.Companion.f(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(14), null, null, null, null, null, null, 16646137, null);
    }

    /**
     * Compact-size styles. Only title, caption, body and hint have getters; the other fields are
     * not reachable from outside this class.
     */
    public static final class CompactTextStyles {
        public static final CompactTextStyles INSTANCE = new CompactTextStyles();
        private CompactTextStyles() {}

        public final TextStyle getTitle() { return title; }
        public final TextStyle getCaption() { return caption; }
        public final TextStyle getBody() { return body; }
        public final TextStyle getHint() { return hint; }

        private static final TextStyle headline =
                new TextStyle(0, TextUnits.sp(32), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(34), null, null, null, null, null, null, 16646009, null);
        /**
         * Uses a different trailing mask and 0L spacing from the regular styles, so letter spacing
         * is not set here.
         */
        private static final TextStyle title =
                new TextStyle(0, TextUnits.sp(28), FontWeight.Companion.f(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(32), null, null, null, null, null, null, 16646137, null);
        private static final TextStyle body =
                new TextStyle(0, TextUnits.sp(24), FontWeight.Companion.g(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(32), null, null, null, null, null, null, 16646137, null);
        private static final TextStyle caption =
                new TextStyle(0, TextUnits.sp(20), FontWeight.Companion.g(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(24), null, null, null, null, null, null, 16646137, null);
        private static final TextStyle label =
                new TextStyle(0, TextUnits.sp(24), FontWeight.Companion.f(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(32), null, null, null, null, null, null, 16646137, null);
        private static final TextStyle overline =
                new TextStyle(0, TextUnits.sp(20), FontWeight.Companion.f(), null, null, null, null, 0L, null, null, null, 0, null, null, null, null, null, TextUnits.sp(24), null, null, null, null, null, null, 16646137, null);
        private static final TextStyle button =
                new TextStyle(0, TextUnits.sp(18), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(24), null, null, null, null, null, null, 16646009, null);
        private static final TextStyle hint =
                new TextStyle(0, TextUnits.sp(16), FontWeight.Companion.f(), null, null, null, null, TextUnits.spFromDouble(-0.2), null, null, null, 0, null, null, null, null, null, TextUnits.sp(20), null, null, null, null, null, null, 16646009, null);
    }

    /**
     * Builds a new TextStyle on every call, with the same values as the regular caption style:
     * 14sp, line height 18sp, spacing -0.3sp.
     */
    public final TextStyle getLargeTitleStyle() {
        return new TextStyle(0L, TextUnits.sp(14), FontWeight.Companion.g(), null, null, null, null,
                TextUnits.spFromDouble(-0.3), null, null, null, 0L, null, null, null, null, null,
                TextUnits.sp(18), null, null, null, null, null, null, 16646009, null);
    }

    /**
     * Copies the regular label-large style (14sp, line height 16sp) with the sheet colour and line
     * height raised to 18sp.
     */
    public final TextStyle getSectionTitleStyle() {
        return TextStyle.e(RegularTextStyles.INSTANCE.getLabelLargeStyle(), ZenColor.INSTANCE.getSheet(),
                0L, null, null, null, null, null, 0L, null, null, null,
                0L, null, null, null, null, null, TextUnits.sp(18), null,
                null, null, null, null, null, 16646142, null);
    }

    /**
     * Copies the regular label-small style (16sp, line height 20sp) with the accent colour and
     * line height lowered to 16sp.
     */
    public final TextStyle getSubtitleStyle() {
        return TextStyle.e(RegularTextStyles.INSTANCE.getLabelSmallStyle(),
                ZenColor.INSTANCE.getAccent(),
                0L, null, null, null, null, null, 0L, null, null, null,
                0L, null, null, null, null, null, TextUnits.sp(16), null,
                null, null, null, null, null, 16646142, null);
    }

}
