package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Colours the status bar as a top bar with the given scroll behaviour is coloured: color while
 * nothing is scrolled under the bar, scrolledColor once content is; with no scroll behaviour it
 * stays color. The navigation bar takes the same colour when colorNavigationBar is set. Icons
 * follow the theme (dark on a light theme) unless forceLightIcons is set.
 */
@Composable
fun coloredSystemBars(
    scrollBehavior: TopAppBarScrollBehavior?,
    color: Color,
    scrolledColor: Color,
    colorNavigationBar: Boolean,
    forceLightIcons: Boolean,
) {
    val systemUiController = rememberSystemUiController()
    val darkIcons = !forceLightIcons && !isSystemInDarkTheme()
    val overlapped = (scrollBehavior?.state?.overlappedFraction ?: 0f) > 0.01f
    val barColor = lerp(color, scrolledColor, if (overlapped) 1f else 0f)
    SideEffect {
        systemUiController.setStatusBarColor(barColor, darkIcons)
        if (colorNavigationBar) {
            systemUiController.setNavigationBarColor(barColor, darkIcons)
        }
    }
}
