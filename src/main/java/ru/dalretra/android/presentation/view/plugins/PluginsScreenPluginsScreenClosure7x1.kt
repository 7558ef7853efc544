/*
 * Composable content for a collapsing toolbar that draws a top app bar with the choose-bank title
 * and a back icon. A tap on the back icon calls the onBackClick callback given at construction.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import me.onebone.toolbar.CollapsingToolbarScope
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar

internal class PluginsScreenPluginsScreenClosure7x1(
    private val onBackClick: () -> Unit,
    private val dirty: Int = 0,
) : @Composable (CollapsingToolbarScope) -> Unit {

    @Composable
    override fun invoke(toolbarScope: CollapsingToolbarScope) {
        // The pin modifier is only reachable inside CollapsingToolbarScope, hence the with block.
        // It keeps the bar fixed while the toolbar collapses.
        Box(modifier = with(toolbarScope) { Modifier.pin() }) {
            ZenTopAppBar(
                title = stringResource(R.string.plugins_chooseBank),
                colors = ZenTopAppBarDefaults.primaryColors(),
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = {
                    onBackClick()
                },
            )
        }
    }

}
