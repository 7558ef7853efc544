/*
 * Lays out a vertical gallery of seven ZenTopAppBar samples, each a different mix of style, color
 * set and navigation icon, held as one shared lambda in a singleton object. Two of the samples
 * take their action rows from ComposableSingletonsToolbarsKtClosure17 and
 * ComposableSingletonsToolbarsKtClosure19, so editing those objects changes what this gallery
 * shows.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Samples of the different top bar styles
internal object ComposableSingletonsToolbarsKtClosure2 {
    /**
     * Full width plus 16 dp of top and bottom padding frames the whole column. The column adds no
     * spacing of its own, so the only gaps between bars come from the Spacers.
     */
    val content: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
            ZenTopAppBar(
                title = "Plain primary top bar",
                style = TopAppBarStyle.Small,
                colors = ZenTopAppBarDefaults.primaryColors(),
                navigationIconType = NavigationIconType.None
            )
            // A 16 dp Spacer sits only between two bars, so seven bars get six gaps and there is
            // none after the last.
            Spacer(modifier = Modifier.height(16.dp))
            ZenTopAppBar(
                title = "Secondary top bar with back navigation",
                style = TopAppBarStyle.Small,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                navigationIconType = NavigationIconType.Back
            )
            Spacer(modifier = Modifier.height(16.dp))
            ZenTopAppBar(
                title = "Centered with close",
                style = TopAppBarStyle.CenterAligned,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                navigationIconType = NavigationIconType.Close
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Only this bar and the next one pass actions. The others leave the parameter out and
            // get whatever default ZenTopAppBar declares.
            ZenTopAppBar(
                title = "Actions",
                style = TopAppBarStyle.Small,
                colors = ZenTopAppBarDefaults.primaryColors(),
                navigationIconType = NavigationIconType.Back,
                actions = ComposableSingletonsToolbarsKtClosure17.content
            )
            Spacer(modifier = Modifier.height(16.dp))
            ZenTopAppBar(
                title = "Centered",
                style = TopAppBarStyle.CenterAligned,
                colors = ZenTopAppBarDefaults.primaryColors(),
                navigationIconType = NavigationIconType.Back,
                actions = ComposableSingletonsToolbarsKtClosure19.content
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The Medium and Large samples both use secondary colors with back navigation, so they
            // differ from each other only in style.
            ZenTopAppBar(
                title = "Medium",
                style = TopAppBarStyle.Medium,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                navigationIconType = NavigationIconType.Back
            )
            Spacer(modifier = Modifier.height(16.dp))
            ZenTopAppBar(
                title = "Large",
                style = TopAppBarStyle.Large,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                navigationIconType = NavigationIconType.Back
            )
        }
    }
}
