package ru.dalretra.android.presentation.view.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

/**
 * Colour presets for the app's top bars, read inside composition.
 */
public final class ZenTopAppBarDefaults {
    public static final ZenTopAppBarDefaults INSTANCE = new ZenTopAppBarDefaults();
    private ZenTopAppBarDefaults() {}


    /**
     * Primary bar: both of the first two colours are the selected tab-bar colour.
     */
    public final ZenTopAppBarColors primaryTopAppBarColors(Composer $composer, int $changed) {
        // The key here must match the one passed to T below; change both together.
        $composer.e(284508892);
        if (ComposerKt.I())
            ComposerKt.T(284508892, $changed, -1, "ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults.primaryTopAppBarColors (Toolbars.kt:136)");
        ZenTopAppBarColors colors =
                    new ZenTopAppBarColors(ZenColor.TabBar.instance.getSelected(),
                            ZenColor.TabBar.instance.getSelected(), ZenColor.Icons.instance.getIcon(),
                            ZenColor.Text.instance.getPrimary(),
                            ZenColor.Icons.instance.getIcon(), null);
        if (ComposerKt.I())
            ComposerKt.S();

        // Runs on the only return path, after the colours are built, so the start and end calls
        // stay paired.
        $composer.N();
        return colors;
    }

    /**
     * Secondary bar: differs from primary only in its first colour, which is the unselected
     * tab-bar colour.
     */
    public final ZenTopAppBarColors secondaryTopAppBarColors(Composer $composer, int $changed) {
        // The key here must match the one passed to T below.
        $composer.e(1891630506);
        if (ComposerKt.I())
            ComposerKt.T(1891630506, $changed, -1, "ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults.secondaryTopAppBarColors (Toolbars.kt:145)");
        ZenTopAppBarColors colors =
                    new ZenTopAppBarColors(ZenColor.TabBar.instance.getUnselected(),
                            ZenColor.TabBar.instance.getSelected(), ZenColor.Icons.instance.getIcon(),
                            ZenColor.Text.instance.getPrimary(), ZenColor.Icons.instance.getIcon(), null);
        if (ComposerKt.I())
            ComposerKt.S();

        $composer.N();
        return colors;
    }

}
