/*
 * Builds the app's Material 3 top app bars: fixed-layout toolbars for bank, calendar and selection
 * screens, plus ZenBasicTopAppBar and ZenTopAppBar, which pick a bar variant by TopAppBarStyle.
 * Every toolbar ends by calling ColoredSystemBars, either directly or through ZenBasicTopAppBar,
 * so the status and navigation bars are tinted to match the app bar. When ColoredSystemBars gets a
 * scroll behavior, the system bar color snaps between a default color and a scrolled color
 * according to how much content overlaps the bar, and the change is animated. Without a scroll
 * behavior, the default color is reapplied after each recomposition.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ripple
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * A stored back icon composable, with its content description read from the localized back string.
 */
internal val backIconContent: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_back), stringResource(R.string.back))
}

/**
 * A stored "to current period" image, described by the literal string toCurrentPeriod and not by a
 * resource.
 */
internal val toCurrentPeriodIconContent: @Composable () -> Unit = {
    Image(painterResource(R.drawable.ic_cal_today), "toCurrentPeriod")
}

/**
 * A back-navigable toolbar with a caller-supplied leading image and a single-line title.
 */
@Composable
fun BankAccountsToolbar(
    title: String,
    @DrawableRes icon: Int,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onClick: () -> Unit
) {
    // The container is TabBar.unselected at rest and TabBar.selected once scrolled content
    // overlaps the bar, matching the defaults that ColoredSystemBars uses below.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ZenColor.TabBar.unselected,
        scrolledContainerColor = ZenColor.TabBar.selected,
        navigationIconContentColor = ZenColor.Icons.icon,
        titleContentColor = ZenColor.Text.primary,
        actionIconContentColor = ZenColor.Icons.icon
    )
    // The scroll behavior passed here also drives the system bar colors below, so the app bar and
    // the system bars change together.
    TopAppBar(
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, with a null description, and has a fixed size of 24dp
                // and an 8dp start inset.
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(24.dp)
                )
                // A fixed 24dp gap separates the icon from the title.
                Spacer(modifier = Modifier.width(24.dp))
                // fillMaxWidth with maxLines 1 and ellipsis keeps a long title on one line and
                // cuts it at the edge of the bar.
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ZenTypography.RegularTextStyles.bodySmallStyle
                )
            }
        },
        navigationIcon = {
            IconButton(
                onClick = onClick
            ) {
                // The back icon has no content description, so the button is announced only by its
                // role.
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null
                )
            }
        },
        scrollBehavior = scrollBehavior,
        colors = colors
    )
    // Defaults are used for both colors, and these match this bar's container pair, unselected and
    // then selected.
    ColoredSystemBars(scrollBehavior = scrollBehavior)
}

/**
 * A back-navigable toolbar with a title over a subtitle, each on a single line.
 */
@Composable
fun BankConnectionToolbar(
    title: String,
    subTitle: String,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onClick: () -> Unit
) {
    // Same color pair as BankAccountsToolbar, so the default ColoredSystemBars colors stay in sync
    // with this bar.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ZenColor.TabBar.unselected,
        scrolledContainerColor = ZenColor.TabBar.selected,
        navigationIconContentColor = ZenColor.Icons.icon,
        titleContentColor = ZenColor.Text.primary,
        actionIconContentColor = ZenColor.Icons.icon
    )
    // The Column stacks the title and the subtitle, and each can be ellipsized on its own.
    TopAppBar(
        title = {
            Column {
                // The title uses the body style and the subtitle uses the section title style, so
                // the two lines differ in size.
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    style = ZenTypography.RegularTextStyles.bodySmallStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A long subtitle is cut to one line and does not push the title.
                Text(
                    text = subTitle,
                    modifier = Modifier.fillMaxWidth(),
                    style = ZenTypography.sectionTitleStyle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        },
        navigationIcon = {
            IconButton(
                onClick = onClick
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null
                )
            }
        },
        scrollBehavior = scrollBehavior,
        colors = colors
    )
    // The system bars follow the same unselected-to-selected switch as the bar container.
    ColoredSystemBars(scrollBehavior = scrollBehavior)
}

/**
 * A calendar toolbar with a tappable period title, an arrow that shows whether the period picker
 * is expanded, an optional jump-to-current-period action and a settings action.
 */
@Composable
fun CalendarToolbar(
    title: String,
    isExpand: Boolean,
    isToCurrentVisible: Boolean,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onPeriodClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onToCurrentPeriodClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Both container colors are TabBar.selected, so scrolling does not change the bar's color.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ZenColor.TabBar.selected,
        scrolledContainerColor = ZenColor.TabBar.selected,
        navigationIconContentColor = ZenColor.Icons.icon,
        titleContentColor = ZenColor.Text.primary,
        actionIconContentColor = ZenColor.Icons.icon
    )
    // The title slot holds the period title and its arrow, which share a single click target.
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.fillMaxHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 14dp leading gap offsets the period title from the navigation icon.
                Spacer(modifier = Modifier.width(14.dp))
                // The interaction source is remembered so the same instance is kept across
                // recompositions of the clickable.
                val interactionSource = remember { MutableInteractionSource() }
                // indication = null gives no ripple on tap, and the click handler is remembered
                // keyed on onPeriodClick, so it is rebuilt only when that callback changes.
                Row(
                    modifier = Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = remember(onPeriodClick) { ToolbarsCalendarToolbarClosure1x1x2x1(onPeriodClick) }
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Single line with ellipsis, so a long period title cannot wrap the row.
                    Text(
                        text = title,
                        style = ZenTypography.RegularTextStyles.bodySmallStyle,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Box(
                        contentAlignment = Alignment.Center
                    ) {
                        // The arrow is rotated 180 degrees while isExpand is true and is drawn in
                        // the accent color; the 4dp top padding nudges it down beside the text.
                        Icon(
                            painterResource(R.drawable.ic_expand_arrow),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .align(Alignment.Center)
                                .rotate(if (isExpand) 180f else 0f),
                            tint = ZenColor.accent
                        )
                    }
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                // Back navigation has a null content description, as in the other fixed toolbars.
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null
                )
            }
        },
        actions = {
            if (isToCurrentVisible) {
                // Shown only when isToCurrentVisible is true; the 4dp end padding separates it
                // from the settings button.
                IconButton(onClick = onToCurrentPeriodClick, modifier = Modifier.padding(end = 4.dp)) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_today),
                        contentDescription = null
                    )
                }
            }
            IconButton(onClick = onSettingsClick) {
                // The settings action is always present, whatever isToCurrentVisible is.
                Icon(
                    painter = painterResource(id = R.drawable.ic_settings),
                    contentDescription = null
                )
            }
        },
        scrollBehavior = scrollBehavior,
        colors = colors
    )
    // The system bars default to TabBar.selected, as does the scrolled color, so they stay at the
    // same color as this bar in every scroll state.
    ColoredSystemBars(scrollBehavior = scrollBehavior, defaultColor = ZenColor.TabBar.selected)
}

/**
 * Like CalendarToolbar but without the actions and the leading gap, and with an
 * unselected-to-selected container.
 */
@Composable
fun CalendarToolbarWithBack(
    title: String,
    isExpand: Boolean,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onBackClick: () -> Unit,
    onPeriodClick: () -> Unit,
) {
    // The container changes from TabBar.unselected to TabBar.selected on scroll, the same pair as
    // the bank toolbars.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ZenColor.TabBar.unselected,
        scrolledContainerColor = ZenColor.TabBar.selected,
        navigationIconContentColor = ZenColor.Icons.icon,
        titleContentColor = ZenColor.Text.primary,
        actionIconContentColor = ZenColor.Icons.icon
    )
    // The whole title row is one click target without a ripple; the interaction source is
    // remembered inline.
    TopAppBar(
        title = {
            Row(
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember(onPeriodClick) { ToolbarsCalendarToolbarWithBackClosure1x2x1(onPeriodClick) }
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The title is single-line with ellipsis so the arrow stays next to it.
                Text(
                    text = title,
                    style = ZenTypography.RegularTextStyles.bodySmallStyle,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.width(12.dp))
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    // Same rotation rule as in CalendarToolbar, but tinted with the icon color
                    // instead of the accent.
                    Icon(
                        painterResource(R.drawable.ic_expand_arrow),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .align(Alignment.Center)
                            .rotate(if (isExpand) 180f else 0f),
                        tint = ZenColor.Icons.icon
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_back),
                    contentDescription = null
                )
            }
        },
        colors = colors,
        scrollBehavior = scrollBehavior
    )
    // The defaults match this bar's container pair, so the system bars change together with it.
    ColoredSystemBars(scrollBehavior = scrollBehavior)
}

/**
 * Красит системные области (статус- и нав-бар) цветом, зависящим от состояния скролла.
 * Если [scrollBehavior] не задан, подставляет цвет [defaultColor] напрямую.
 */
@Composable
fun ColoredSystemBars(
    scrollBehavior: TopAppBarScrollBehavior? = null,
    defaultColor: Color = ZenColor.TabBar.unselected,
    scrolledColor: Color = ZenColor.TabBar.selected,
    colorStatusBar: Boolean = true,
    colorNavigationBar: Boolean = true
) {
    // The controller is remembered across recompositions and is what the effects below call.
    val systemUiController = rememberSystemUiController()
    // Dark-icon choice follows the system theme, not the bar color.
    val isDarkTheme = isSystemInDarkTheme()
    // Light theme gives dark icons and dark theme gives light icons.
    val useDarkIcons = !isDarkTheme
    // With a scroll behavior the color is derived from scroll state and animated; without one it
    // is fixed.
    if (scrollBehavior != null) {
        // overlappedFraction is in the range 0 to 1 and reports how much scrolled content lies
        // under the bar.
        val colorTransitionFraction = scrollBehavior.state.overlappedFraction
        // The fraction is snapped: 0.005 gives 0 and the default color, while 0.2 gives 1 and the
        // scrolled color, so there are no intermediate target colors.
        val fraction = if (colorTransitionFraction > 0.01f) 1f else 0f
        // Because the easing maps 0 to 0 and 1 to 1, the lerp picks one endpoint exactly, and the
        // spring with medium-low stiffness animates between them.
        val appBarContainerColor by animateColorAsState(
            targetValue = lerp(defaultColor, scrolledColor, FastOutSlowInEasing.transform(fraction)),
            animationSpec = spring(stiffness = Spring.StiffnessMediumLow),
        )
        // Keyed on the animated color, the effect relaunches each time the color changes, pushing
        // every animation step to the system bars.
        LaunchedEffect(appBarContainerColor) {
            if (colorStatusBar) {
                // Only the flagged bars are recolored; with both flags false the effect does
                // nothing.
                systemUiController.setStatusBarColor(color = appBarContainerColor, darkIcons = useDarkIcons)
            }
            if (colorNavigationBar) {
                // The navigation bar gets the same color and icon setting as the status bar.
                systemUiController.setNavigationBarColor(color = appBarContainerColor, darkIcons = useDarkIcons)
            }
        }
    } else {
        // SideEffect runs after every successful recomposition, so the default color is reapplied
        // whenever this composable recomposes.
        SideEffect {
            if (colorStatusBar) {
                // Without scrolling state the status bar gets defaultColor directly, with no
                // animation.
                systemUiController.setStatusBarColor(color = defaultColor, darkIcons = useDarkIcons)
            }
            if (colorNavigationBar) {
                // The navigation bar is handled like the status bar, under its own flag.
                systemUiController.setNavigationBarColor(color = defaultColor, darkIcons = useDarkIcons)
            }
        }
    }
}

/**
 * A multi-selection toolbar showing a count, a "select all" text action, a close button and a
 * delete button.
 */
@Composable
fun SelectionToolbar(
    count: String,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onCloseClick: () -> Unit ,
    onDeleteClick: () -> Unit,
    onSelectAllClick: () -> Unit
) {
    // Both container colors are TabBar.background, so the bar looks the same whether scrolled or
    // not.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = ZenColor.TabBar.background,
        scrolledContainerColor = ZenColor.TabBar.background,
        navigationIconContentColor = ZenColor.Icons.icon,
        titleContentColor = ZenColor.Text.primary,
        actionIconContentColor = ZenColor.Icons.icon
    )
    // The count and "select all" sit 32dp apart in a full-height row, vertically centered.
    TopAppBar(
        title = {
            Row(
                modifier = Modifier
                    .fillMaxHeight(),
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The count is shown as given, a preformatted string, with a 16dp start inset.
                Text(
                    modifier = Modifier.padding(start = 16.dp),
                    text = count,
                    style = ZenTypography.RegularTextStyles.bodySmallStyle,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The "select all" text is clickable with a bounded ripple, colored by the
                // Material primary color, and its handler is remembered per onSelectAllClick.
                Text(
                    text = stringResource(R.string.timeline_selectAll),
                    style = ZenTypography.largeTitleStyle,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .clickable(
                            indication = ripple(bounded = true),
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = remember(onSelectAllClick) { ToolbarsSelectionToolbarClosure1x1x2x1(onSelectAllClick) }
                        )
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = onCloseClick) {
                // The navigation slot closes selection mode with a cross icon instead of a back
                // arrow.
                Icon(
                    painter = painterResource(id = R.drawable.ic_cross),
                    contentDescription = null
                )
            }
        },
        actions = {
            IconButton(onClick = onDeleteClick) {
                // Delete is the only action in the actions row.
                Icon(
                    painter = painterResource(id = R.drawable.ic_delete),
                    contentDescription = null
                )
            }
        },
        colors = colors,
        scrollBehavior = scrollBehavior
    )
    // No scroll behavior is passed, so the system bars stay at TabBar.background; this matches the
    // bar, whose two container colors are both that color.
    ColoredSystemBars(defaultColor = ZenColor.TabBar.background)
}

/**
 * Picks a Material 3 top app bar variant by style, applies the theme colors and tints the system
 * bars to the same colors.
 */
@Composable
fun ZenBasicTopAppBar(
    modifier: Modifier = Modifier,
    style: TopAppBarStyle = TopAppBarStyle.Small,
    colors: ZenTopAppBarColors = ZenTopAppBarDefaults.secondaryColors(),
    scrollBehavior: TopAppBarScrollBehavior? = null,
    navigationIcon: @Composable () -> Unit = {},
    title: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The Zen colors are converted once, and the result is passed to whichever variant is chosen.
    val systemColors = colors.toSystemColors()
    // All four variants get the same slots, modifier, colors and scroll behavior; only the bar's
    // layout and height differ.
    when (style) {
        TopAppBarStyle.CenterAligned -> {
            // A title centered horizontally between the navigation icon and the actions.
            CenterAlignedTopAppBar(
                title = title,
                modifier = modifier,
                navigationIcon = navigationIcon,
                actions = actions,
                colors = systemColors,
                scrollBehavior = scrollBehavior
            )
        }

        TopAppBarStyle.Small -> {
            // The standard small bar with the title aligned to the start, used by default.
            TopAppBar(
                title = title,
                modifier = modifier,
                navigationIcon = navigationIcon,
                actions = actions,
                colors = systemColors,
                scrollBehavior = scrollBehavior
            )
        }

        TopAppBarStyle.Medium -> {
            // A medium bar whose title area can collapse when the scroll behavior allows it.
            MediumTopAppBar(
                title = title,
                modifier = modifier,
                navigationIcon = navigationIcon,
                actions = actions,
                colors = systemColors,
                scrollBehavior = scrollBehavior
            )
        }

        TopAppBarStyle.Large -> {
            // A large bar with the largest expanded title area, which collapses in the same way
            // under scrolling.
            LargeTopAppBar(
                title = title,
                modifier = modifier,
                navigationIcon = navigationIcon,
                actions = actions,
                colors = systemColors,
                scrollBehavior = scrollBehavior
            )
        }
    }
    // The system bars animate between the same container and scrolled colors as the bar, driven by
    // the same scroll behavior.
    ColoredSystemBars(
        scrollBehavior = scrollBehavior,
        defaultColor = colors.containerColor,
        scrolledColor = colors.scrolledContainerColor
    )
}

// region ZenTopAppBar
@Composable
fun ZenTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    style: TopAppBarStyle = TopAppBarStyle.Small,
    colors: ZenTopAppBarColors = ZenTopAppBarDefaults.secondaryColors(),
    titleStyle: TextStyle = ZenTypography.RegularTextStyles.bodySmallStyle,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    navigationIconType: NavigationIconType = NavigationIconType.None,
    actions: @Composable RowScope.() -> Unit = {},
    onNavigationIconClick: () -> Unit = {}
) {
    // Delegates layout to ZenBasicTopAppBar, adding a single-line, ellipsized text title and a
    // navigation icon chosen by type.
    ZenBasicTopAppBar(
        modifier = modifier,
        style = style,
        colors = colors,
        scrollBehavior = scrollBehavior,
        navigationIcon = { NavigationIconForType(navigationIconType, onNavigationIconClick) },
        title = {
            Text(
                text = title,
                style = titleStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        },
        actions = actions
    )
}
// endregion

@Composable
private fun NavigationIconForType(
    type: NavigationIconType,
    onClick: () -> Unit
) {
    // None returns before any button is emitted, so the navigation slot stays empty and has no
    // touch target.
    if (type == NavigationIconType.None) return
    // The button wraps every other type and calls onClick whichever icon is shown.
    IconButton(
        onClick = onClick
    ) {
        // Types other than Back and Close reach the else branch, which draws no icon inside the
        // button.
        when (type) {
            // Unlike the fixed toolbars above, this icon has a localized description from the back
            // string.
            NavigationIconType.Back -> Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = stringResource(id = R.string.back)
            )

            // The close icon uses the cross drawable and the localized close string as its
            // description.
            NavigationIconType.Close -> Icon(
                painter = painterResource(id = R.drawable.ic_cross),
                contentDescription = stringResource(id = R.string.close)
            )

            else -> { /* nothing */
            }
        }
    }
}
