package ru.dalretra.android.presentation.view.theme

import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colours of the app's top bars; toSystemColors hands them to Material's app bars.
 */
data class ZenTopAppBarColors(
    val containerColor: Color,
    val scrolledContainerColor: Color,
    val navigationIconContentColor: Color,
    val titleContentColor: Color,
    val actionIconContentColor: Color
) {
    fun toSystemColors() = TopAppBarColors(
        containerColor,
        scrolledContainerColor,
        navigationIconContentColor,
        titleContentColor,
        actionIconContentColor
    )
}

/**
 * Colour presets for the app's top bars, read inside composition.
 */
object ZenTopAppBarDefaults {
    /**
     * Primary bar: both of the first two colours are the selected tab-bar colour.
     */
    @Composable
    fun primaryColors() = ZenTopAppBarColors(
        ZenColor.TabBar.selected,
        ZenColor.TabBar.selected,
        ZenColor.Icons.icon,
        ZenColor.Text.primary,
        ZenColor.Icons.icon
    )

    /**
     * Secondary bar: differs from primary only in its first colour, which is the unselected
     * tab-bar colour.
     */
    @Composable
    fun secondaryColors() = ZenTopAppBarColors(
        ZenColor.TabBar.unselected,
        ZenColor.TabBar.selected,
        ZenColor.Icons.icon,
        ZenColor.Text.primary,
        ZenColor.Icons.icon
    )
}
