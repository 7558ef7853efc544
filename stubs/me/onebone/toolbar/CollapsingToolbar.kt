// Stand-in for the collapsing toolbar library (me.onebone:toolbar-compose is not served): the
// toolbar is laid out above the body and does not collapse; scroll strategy and states are kept
// only as the values the app passes. Holds the members the app calls.
package me.onebone.toolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

enum class ScrollStrategy {
    EnterAlways,
    EnterAlwaysCollapsed,
    ExitUntilCollapsed,
}

class CollapsingToolbarState

class CollapsingToolbarScaffoldState(val toolbarState: CollapsingToolbarState)

@Composable
fun rememberCollapsingToolbarState(): CollapsingToolbarState = remember { CollapsingToolbarState() }

@Composable
fun rememberCollapsingToolbarScaffoldState(
    toolbarState: CollapsingToolbarState = rememberCollapsingToolbarState(),
): CollapsingToolbarScaffoldState = remember { CollapsingToolbarScaffoldState(toolbarState) }

/** Receiver of the toolbar content; pin keeps a child in place, which is every child here. */
interface CollapsingToolbarScope {
    fun Modifier.pin(): Modifier = this
}

private object ToolbarScope : CollapsingToolbarScope

@Composable
fun CollapsingToolbarScaffold(
    modifier: Modifier,
    state: CollapsingToolbarScaffoldState,
    scrollStrategy: ScrollStrategy,
    toolbar: @Composable CollapsingToolbarScope.() -> Unit,
    body: @Composable () -> Unit,
) {
    Column(modifier = modifier) {
        Box(modifier = Modifier.fillMaxWidth()) { ToolbarScope.toolbar() }
        Box(modifier = Modifier.weight(1f)) { body() }
    }
}

@Composable
fun CollapsingToolbar(
    state: CollapsingToolbarState,
    modifier: Modifier = Modifier,
    content: @Composable CollapsingToolbarScope.() -> Unit,
) {
    Box(modifier = modifier) { ToolbarScope.content() }
}
