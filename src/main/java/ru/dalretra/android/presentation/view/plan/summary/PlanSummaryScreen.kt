/*
 * Builds the plan summary screen with Jetpack Compose: a top bar, a day bar that slides in while a
 * day is selected, a swipeable pager of period charts, content that switches between a summary and
 * day details, floating buttons, and a bottom sheet. PlanSummaryScreen owns the shared state and
 * passes it down to the smaller composables: the sheet's swipeable state, an integer holder that
 * picks the sheet content, and a derived flag that is true when state.content is DayDetails. User
 * actions leave through onNavigationEvent and onBottomSheetStateChanged. ChartPager and
 * BottomSheetContent take an untyped callback, which PlanSummaryScreen casts back to the
 * navigation event type. MenuEffects is called last; it reacts to the closeBottomSheet and
 * showOpeningBalanceHelp inputs and reports when the sheet expands or collapses.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.caption
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import ru.dalretra.android.presentation.view.theme.ZenTypography
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.android.presentation.view.theme.States
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.getDefault
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import kotlinx.coroutines.delay
import ru.dalretra.android.presentation.view.theme.WhitePlusButton
import ru.dalretra.android.presentation.view.theme.ZenFilledTonalButton
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Switch
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.material3.TopAppBar
import ru.dalretra.android.presentation.view.theme.coloredSystemBars
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.input.nestedscroll.nestedScroll
import ru.dalretra.android.presentation.view.theme.ZenBottomSheetWithScrim
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.android.presentation.view.plan.summary.PlanSummaryEvent as PlanSummaryNavigationEvent

/**
 * Top bar with two actions. The first is a rounded, bordered 32 dp button whose content is built
 * from plannedCount and which calls onCalendarClick. The second is a settings icon that calls
 * onSettingsClick. The 2 dp spacer is the only gap between them.
 */
@Composable
internal fun PlanSummaryToolbar(
    title: String,
    plannedCount: Int,
    onCalendarClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    ZenTopAppBar(
        title = title,
        colors = ZenTopAppBarDefaults.primaryColors(),
        actions = {
            // Outlined chip showing the planned count
            Button(
                onClick = onCalendarClick,
                modifier = Modifier
                    .wrapContentWidth()
                    .height(32.dp),
                enabled = true,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ZenColor.Background.secondary,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ),
                border = BorderStroke(1.dp, ZenColor.SeparatorAndBorder.border),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp),
                content = { PlanSummaryScreenPlanSummaryToolbarClosure1x1(plannedCount)(this) }
            )
            Spacer(modifier = Modifier.width(2.dp))
            IconButton(onClick = onSettingsClick, enabled = true) {
                Icon(
                    imageVector = Icons.Outlined.Settings,
                    contentDescription = null
                )
            }
        }
    )
}

/**
 * Puts the mode switch and the period arrows on one 16 dp padded row. SpaceBetween pushes the two
 * children to opposite edges. Both children read the same header, so they always show the same
 * period and mode.
 */
@Composable
internal fun SummaryPeriodHeader(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    onModeSwitch: (PlanSummaryViewState.HeaderMode) -> Unit,
    onBackArrowClick: () -> Unit,
    onForwardArrowClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        ModeSwitch(header, onModeSwitch)
        SummaryPeriodNavigation(header, isDaySelected, onBackArrowClick, onForwardArrowClick)
    }
}

// Shows the sheet content that matches the given variant.
@Composable
private fun ColumnScope.BottomSheetContent(
    variant: Int,
    onNavigationEvent: (Any?) -> Unit,
    onHelpClick: () -> Unit,
    dismiss: () -> Unit
) {
    // The variant codes are 1 for the add menu, 2 and 3 for the two help panels, and 0 for
    // nothing. Code 0 is set on dismiss and on collapse. Each block checks for exactly one code,
    // so at most one panel is visible. The help panels use ExitTransition.None, so they vanish at
    // once when the variant changes, while the add menu shrinks over 100 ms.
    AnimatedVisibility(
        visible = variant == 2,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = ExitTransition.None
    ) {
        PlanHelpCanAdd(dismiss)
    }
    AnimatedVisibility(
        visible = variant == 3,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = ExitTransition.None
    ) {
        // The wrapper is remembered and keyed on onNavigationEvent, so it is rebuilt only when the
        // callback instance changes.
        OpeningBalanceHelp(
            remember(onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure2x1x1(onNavigationEvent) }
        )
    }
    AnimatedVisibility(
        visible = variant == 1,
        enter = expandVertically(animationSpec = tween(durationMillis = 100)),
        exit = shrinkVertically(animationSpec = tween(durationMillis = 100))
    ) {
        // AddMenu gets four callbacks, each built from both dismiss and onNavigationEvent, and
        // each keyed on both values. onHelpClick is passed through unchanged.
        AddMenu(
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x1x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x2x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x3x1(dismiss, onNavigationEvent) },
            remember(dismiss, onNavigationEvent) { PlanSummaryScreenBottomSheetContentClosure3x4x1(dismiss, onNavigationEvent) },
            onHelpClick
        )
    }
}

/**
 * Shows two labelled amounts: the fact on the left, and the plan residue on the right. Each column
 * is its own click target, calling onTotalClick or onPlanResidueClick. Colours arrive as
 * parameters, while the residue caption is a fixed string resource.
 */
@Composable
internal fun ChartHeader(
    factTitle: String,
    fact: String,
    residue: String?,
    factColor: androidx.compose.ui.graphics.Color,
    residueColor: androidx.compose.ui.graphics.Color,
    onTotalClick: () -> Unit,
    onPlanResidueClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(
            modifier = Modifier
                .wrapContentSize()
                .clickable(onClick = onTotalClick)
        ) {
            Text(
                text = factTitle,
                style = caption.copy(color = ZenColor.sheet, lineHeight = 16.sp)
            )
            Text(
                text = fact,
                style = ZenTypography.RegularTextStyles.largeTitle.copy(color = factColor, lineHeight = 32.sp)
            )
        }
        // When residue is null, the right column and its click target are left out. The fact
        // column then stays alone at the start of the row.
        if (residue != null) {
            Column(
                modifier = Modifier
                    .wrapContentSize()
                    .clickable(onClick = onPlanResidueClick),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = stringResource(R.string.planSummary_planResidueCaption),
                    style = caption.copy(color = ZenColor.sheet, lineHeight = 16.sp)
                )
                Text(
                    text = residue,
                    style = ZenTypography.RegularTextStyles.largeTitle.copy(
                        color = residueColor,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 32.sp
                    )
                )
            }
        }
    }
}

/**
 * Two columns with weight 1f split the row width evenly. Incomes are on the left and outcomes on
 * the right, each a fixed resource label over the value string passed in. The surface background
 * is applied before padding, so it also fills the 16 dp side margins.
 */
@Composable
internal fun DayChartHeader(income: String, outcome: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(start = 16.dp, end = 16.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .wrapContentHeight()
        ) {
            Text(
                text = stringResource(R.string.planSummary_incomes),
                color = ZenColor.Text.disabled,
                style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp)
            )
            Text(
                text = income,
                color = ZenColor.Graphic.shadow,
                style = ZenTypography.CompactTextStyles.body
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .wrapContentHeight()
        ) {
            Text(
                text = stringResource(R.string.planSummary_outcomesTitle),
                color = ZenColor.Text.disabled,
                style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp)
            )
            Text(
                text = outcome,
                color = ZenColor.Graphic.icon,
                style = ZenTypography.CompactTextStyles.body
            )
        }
    }
}

@Composable
internal fun DayPeriod(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    isRtl: Boolean,
    onNextClick: () -> Unit,
    onPreviousClick: () -> Unit,
) {
    // remember has no key, so the title is seeded from the header only once. Later header changes
    // reach it only through the effect below.
    var periodTitle by remember { mutableStateOf(header.periodTitle) }
    // The shown title follows the header only while a day is selected
    LaunchedEffect(isDaySelected, header.periodTitle) {
        // Example: while no day is selected, the header switches to a new period and the old title
        // stays. When isDaySelected turns true, the effect runs again, because it is keyed on both
        // values, and copies the new title.
        if (isDaySelected && periodTitle != header.periodTitle) {
            periodTitle = header.periodTitle
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(top = 8.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(24.dp),
            onClick = onPreviousClick
        ) {
            // The same arrow drawable serves both buttons, rotated by opposite angles. isRtl swaps
            // the angles, so the previous arrow still points toward the start of the line in
            // right-to-left layouts.
            Icon(
                painter = painterResource(id = R.drawable.ic_btn_arr),
                modifier = Modifier.rotate(if (isRtl) -90f else 90f),
                tint = ZenColor.Icons.iconAccent,
                contentDescription = null
            )
        }
        Text(
            text = periodTitle,
            modifier = Modifier
                .wrapContentWidth()
                .padding(
                    top = 7.dp,
                    bottom = 9.dp,
                ),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp)
        )
        IconButton(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(24.dp),
            onClick = onNextClick
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_btn_arr),
                modifier = Modifier.rotate(if (isRtl) 90f else -90f),
                tint = ZenColor.Icons.iconAccent,
                contentDescription = null
            )
        }
    }
}

// Keeps the bottom sheet state, its variant and the expanded callback in sync.
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun MenuEffects(
    closeBottomSheet: Boolean,
    showOpeningBalanceHelp: Boolean,
    bottomSheetVariant: MutableState<Int>,
    bottomSheetState: SwipeableState<States>,
    onBottomSheetStateChanged: (Boolean) -> Unit
) {
    // Remembers the last state reported to onBottomSheetStateChanged. Because of this, the
    // callback fires once per transition rather than on every progress tick.
    var isBottomSheetExpanded by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on closeBottomSheet, so it runs only when the flag changes. A second true with no
    // false in between does nothing. It acts only while the sheet's current value is Expanded, and
    // then launches a block built from the sheet state.
    LaunchedEffect(closeBottomSheet) {
        if (closeBottomSheet && bottomSheetState.currentValue == States.Expanded) {
            coroutineScope.launch(block = PlanSummaryScreenMenuEffectsClosure1x1(bottomSheetState))
        }
    }

    // The variant is set to 3 before the block built from the sheet state is launched, so the
    // opening balance panel is already chosen as the sheet content. As with closeBottomSheet, the
    // flag must go back to false before another true triggers this again.
    LaunchedEffect(showOpeningBalanceHelp) {
        if (showOpeningBalanceHelp) {
            bottomSheetVariant.value = 3
            coroutineScope.launch(block = PlanSummaryScreenMenuEffectsClosure2x1(bottomSheetState))
        }
    }

    // Clears the variant once the sheet has settled Collapsed, but only while the remembered flag
    // still says expanded.
    LaunchedEffect(bottomSheetState.currentValue) {
        if (bottomSheetState.currentValue == States.Collapsed && isBottomSheetExpanded) {
            bottomSheetVariant.value = 0
        }
    }
    // Keyed on the progress object, so it re-runs as the sheet moves. The true report fires on the
    // first movement toward Expanded, at any fraction above 0. The false report waits until a
    // collapse is past 0.98. Example: a drag toward Expanded reaching fraction 0.1 reports true
    // once, and later ticks are skipped because the flag is already set.
    LaunchedEffect(bottomSheetState.progress) {
        if (bottomSheetState.targetValue == States.Expanded && bottomSheetState.progress.fraction > 0f && !isBottomSheetExpanded) {
            onBottomSheetStateChanged(true)
            isBottomSheetExpanded = true
        } else if (bottomSheetState.targetValue == States.Collapsed && bottomSheetState.progress.fraction > 0.98f && isBottomSheetExpanded) {
            onBottomSheetStateChanged(false)
            isBottomSheetExpanded = false
        }
    }
}

/**
 * Index 1 of the header list is treated as the current page: the pager opens there, and its header
 * decides whether swiping is allowed. data must therefore hold at least two entries, or indexing
 * throws.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun ChartPager(
    data: List<PlanSummaryViewState.Header>,
    isDaySelected: Boolean,
    dayDetails: PlanSummaryViewState.Content.DayDetails?,
    locale: Locale = Locale.getDefault(),
    onNavigationEvent: (Any?) -> Unit,
    onPageSelected: (Int) -> Unit
) {
    val pagerState = rememberPagerState(initialPage = 1)
    // The pager draws from this local copy, not from data directly. The copy is replaced only
    // inside the effect, after any scroll back to page 1 has finished.
    var headers by remember { mutableStateOf(data) }
    // When the middle period changes, go back to the middle page before showing the new headers
    LaunchedEffect(data) {
        // Example: the user has swiped to page 2, and new data arrives with a different period at
        // index 1. The pager first snaps to page 1 while still showing the old list, then the new
        // list is swapped in. The new middle period therefore appears under the viewport.
        if (headers[1].period != data[1].period) {
            pagerState.scrollToPage(1)
        }
        headers = data
    }
    // Keyed on isScrollInProgress, so the effect is disposed and re-created each time a swipe
    // starts or stops. ChartPagerDisposable receives the page callback and the pager state, and
    // what it returns becomes the disposal result.
    DisposableEffect(pagerState.isScrollInProgress) {
        ChartPagerDisposable(onPageSelected, pagerState)
    }
    // The page count follows the headers list. Swiping is locked whenever the header at index 1
    // reports that changing the period is not available.
    HorizontalPager(
        count = headers.size,
        state = pagerState,
        userScrollEnabled = headers[1].isPeriodChangeAvailable
    ) { page ->
        val header = headers[page]
        Column(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
            Box {
                // Both panels are stacked in one Box and fade with default tweens. Switching
                // between the period header and the day details therefore crossfades in place
                // instead of shifting the chart below.
                androidx.compose.animation.AnimatedVisibility(
                    visible = !isDaySelected,
                    enter = fadeIn(tween()),
                    exit = fadeOut(tween()),
                    content = { PlanSummaryScreenChartPagerClosure3x1x1x1(header, locale, onNavigationEvent)(this) }
                )
                androidx.compose.animation.AnimatedVisibility(
                    visible = isDaySelected,
                    enter = fadeIn(tween()),
                    exit = fadeOut(tween()),
                    content = { PlanSummaryScreenChartPagerClosure3x1x1x2(dayDetails, locale)(this) }
                )
            }
            Spacer(Modifier.height(12.dp))
            // Both wrappers are keyed on onNavigationEvent, so each page keeps the same instances
            // across recompositions until that callback changes.
            val onPeriodSelected = remember(onNavigationEvent) {
                PlanSummaryScreenChartPagerClosure3x1x2x1(onNavigationEvent)
            }
            val onClick = remember(onNavigationEvent) {
                PlanSummaryScreenChartPagerClosure3x1x3x1(onNavigationEvent)
            }
            // The chart reports a day as an index, and it is mapped through header.chart.xAxis
            // before being passed on. The index must lie inside xAxis. Example: a tap reported as
            // index 3 forwards xAxis[3].
            Chart(
                header.chart,
                header.mode,
                Modifier.padding(horizontal = 16.dp).fillMaxWidth().wrapContentHeight(),
                locale,
                onDaySelected = { index -> onPeriodSelected(header.chart.xAxis[index]) },
                onClearSelection = onClick
            )
        }
    }
}

/**
 * Builds a dash pattern with equal dash and gap lengths, both set to interval, shifted by phase.
 * Both values are converted to pixels with the DrawScope density. Example: with interval 4.dp at
 * density 2, the result is 8 px dashes with 8 px gaps.
 */
fun DrawScope.planPathEffect(interval: Dp, phase: Dp): PathEffect =
    PathEffect.dashPathEffect(
        arrayOf(interval.toPx(), interval.toPx()).toFloatArray(),
        phase.toPx()
    )

/**
 * buttonType trails isDaySelected by 150 ms, and it is seeded from isDaySelected on first
 * composition.
 */
@Composable
private fun FloatingButtons(
    offset: Dp,
    isDaySelected: Boolean,
    onPlusClick: () -> Unit,
    onClearSelectionClick: () -> Unit,
) {
    // 0 - plus button, 1 - clear selection button
    var buttonType by remember { mutableStateOf(if (isDaySelected) 1 else 0) }

    // Show alternately one of 2 buttons
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {
        // A button is visible only while buttonType and isDaySelected agree. When the selection
        // changes, the current button's condition fails at once and its 150 ms exit starts. The
        // other button's condition becomes true only after the delayed buttonType update. Example:
        // selecting a day hides the plus button right away, and the clear button slides in 150 ms
        // later.
        val showPlus = buttonType == 0 && !isDaySelected
        AnimatedVisibility(
            visible = showPlus,
            modifier = Modifier.align(Alignment.BottomEnd),
            enter = expandIn(
                animationSpec = tween(
                    durationMillis = 150
                ),
                expandFrom = Alignment.BottomStart
            ),
            exit = shrinkOut(
                animationSpec = tween(
                    durationMillis = 150
                ),
                shrinkTowards = Alignment.BottomStart
            )
        ) {
            // The plus button sits at the bottom end and grows from, and shrinks toward, its
            // bottom start corner. offset is added as bottom padding.
            WhitePlusButton(
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = offset
                ),
                onClick = onPlusClick
            )

        }
        // The clear button is centred at the bottom. It slides in from below by its full height
        // and slides back out the same way.
        val isClear = buttonType == 1 && isDaySelected
        AnimatedVisibility(
            visible = isClear,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = 150
                ),
                initialOffsetY = { it }
            ),
            exit = slideOutVertically(
                animationSpec = tween(
                    durationMillis = 150
                ),
                targetOffsetY = { it }
            )
        ) {
            ZenFilledTonalButton(
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = offset
                ),
                onClick = onClearSelectionClick
            ) {
                //Clear selection
                Icon(
                    painter = painterResource(id = R.drawable.ic_cross),
                    contentDescription = null
                )
            }

        }
    }

    // Delay 150ms before change icon
    LaunchedEffect(isDaySelected) {
        // Both branches wait the same 150 ms, matching the exit animations. Because the effect is
        // keyed on isDaySelected, a quick toggle cancels the pending delay, so buttonType always
        // ends at the latest selection.
        if (!isDaySelected) {
            delay(150)
            buttonType = 0
        } else {
            delay(150)
            buttonType = 1
        }
    }
}

/**
 * A pill-shaped toggle; the whole pill is one click target. Clipping comes before border and
 * clickable, so the ripple stays inside the rounded shape.
 */
@Composable
private fun ModeSwitch(
    header: PlanSummaryViewState.Header,
    onClick: (PlanSummaryViewState.HeaderMode) -> Unit
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .wrapContentWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, ZenColor.SeparatorAndBorder.focusBorder, RoundedCornerShape(16.dp))
            .clickable {
                // EXPENSES switches to INCOMES, and any other mode switches to EXPENSES.
                onClick(
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        PlanSummaryViewState.HeaderMode.INCOMES
                    } else {
                        PlanSummaryViewState.HeaderMode.EXPENSES
                    }
                )
            }
    ) {
        // The first dot is filled only in INCOMES mode. The second dot, below, is filled only in
        // EXPENSES mode. Otherwise each dot is an outlined ring with a transparent fill.
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 10.dp, bottom = 10.dp)
                .size(12.dp)
                .border(
                    1.dp,
                    if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                        ZenColor.Graphic.shadow
                    } else {
                        ZenColor.Graphic.iconMuted
                    },
                    CircleShape
                )
                .background(
                    if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                        ZenColor.Graphic.shadow
                    } else {
                        Color.Transparent
                    },
                    CircleShape
                )
        )
        Box(
            modifier = Modifier
                .padding(start = 6.dp, top = 10.dp, bottom = 10.dp)
                .size(12.dp)
                .border(
                    1.dp,
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        ZenColor.Graphic.icon
                    } else {
                        ZenColor.Graphic.iconAccent
                    },
                    CircleShape
                )
                .background(
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        ZenColor.Graphic.icon
                    } else {
                        Color.Transparent
                    },
                    CircleShape
                )
        )
        // The label names the current mode: the incomes string for INCOMES, and the outcomes
        // string for anything else.
        Text(
            text = if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                stringResource(R.string.planSummary_incomes)
            } else {
                stringResource(R.string.planSummary_outcomesTitle)
            },
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
            modifier = Modifier
                .padding(start = 8.dp, end = 12.dp)
        )
    }
}

@Composable
internal fun OpeningBalanceHelp(
    onOpeningBalanceSwitched: (Boolean) -> Unit
) {
    // The switch state starts true on every new composition and is never read from outside. It
    // reflects only toggles made in this panel since it appeared.
    var enabled by remember { mutableStateOf(true) }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(horizontal = 24.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_opening_balance),
                contentDescription = null,
                tint = ZenColor.Icons.icon
            )
            Text(
                text = stringResource(R.string.planSummary_openingBalance),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.bodySmallStyle,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .fillMaxWidth()
                    .weight(1f)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.planSummary_openingBalanceDescription),
            color = ZenColor.Text.secondary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle
        )
        Spacer(modifier = Modifier.height(16.dp))
        Divider(thickness = 0.5.dp, color = ZenColor.SeparatorAndBorder.divider)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = stringResource(R.string.planSettings_openingBalanceEnabled),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
                modifier = Modifier
                    .padding(top = 16.dp, end = 8.dp, bottom = 16.dp)
                    .fillMaxWidth()
                    .weight(1f)
            )
            // Example: turning the switch off gives it = false. The callback then receives true,
            // and the local state becomes false.
            Switch(
                checked = enabled,
                onCheckedChange = {
                    // The callback receives the inverse of the new switch state
                    onOpeningBalanceSwitched(!it)
                    enabled = it
                }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}

// Period header box and day toolbar of the plan summary screen.

@Composable
internal fun SummaryPeriodNavigation(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    onBackArrowClick: () -> Unit,
    onForwardArrowClick: () -> Unit,
) {
    // Mirrors DayPeriod with the opposite condition. Here the title follows header.periodTitle
    // only while no day is selected, so selecting a day freezes the period shown in this header.
    var periodTitle by remember { mutableStateOf(header.periodTitle) }
    LaunchedEffect(isDaySelected, header.periodTitle) {
        if (!isDaySelected && header.periodTitle != periodTitle) {
            periodTitle = header.periodTitle
        }
    }
    // The arrow rotation is read from the ambient layout direction rather than passed in, and is
    // swapped under right-to-left layouts. Unlike DayPeriod, both icons carry content descriptions
    // from resources.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    Row(Modifier.wrapContentSize(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackArrowClick, modifier = Modifier.padding(end = 8.dp).size(24.dp)) {
            Icon(
                painterResource(R.drawable.ic_arrow_bottom),
                stringResource(R.string.filter_previousMonth),
                Modifier.rotate(if (isRtl) -90f else 90f),
                tint = ZenColor.Icons.iconAccent
            )
        }
        Text(
            periodTitle,
            Modifier.wrapContentSize(),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp)
        )
        IconButton(onClick = onForwardArrowClick, modifier = Modifier.padding(start = 8.dp).size(24.dp)) {
            Icon(
                painterResource(R.drawable.ic_arrow_bottom),
                stringResource(R.string.planCalendar_nextPeriod),
                Modifier.rotate(if (isRtl) 90f else -90f),
                tint = ZenColor.Icons.iconAccent
            )
        }
    }
}

@Composable
internal fun PlanSummaryCategoryHeader(
    title: String,
    topBarBehavior: TopAppBarScrollBehavior,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // Seeded from the first value of expanded; after that only the effect writes it, so it can lag
    // expanded by up to 130 ms when showing.
    var statusBarVisible by remember { mutableStateOf(expanded) }
    // The bar slides and fades over 150 ms as expanded changes. The slide offsets come from the
    // two offset functions passed to the transitions.
    AnimatedVisibility(
        visible = expanded,
        enter = slideInVertically(tween(150), PlanSummaryScreenPlanDayToolbarClosure) + fadeIn(tween(150)),
        exit = slideOutVertically(tween(150), PlanSummaryScreenPlanDayToolbarClosure2) + fadeOut(tween(150))
    ) {
        // TopAppBarDefaults.topAppBarColors takes its colour arguments by position. The title and
        // actions slots receive title and onClick. The shared scroll behavior ties this bar to the
        // same scroll as the toolbar.
        TopAppBar(
            title = { PlanSummaryScreenPlanDayToolbarClosure3x1(title, 0)() },
            actions = { PlanSummaryScreenPlanDayToolbarClosure3x2(onClick, 0)(this) },
            colors = TopAppBarDefaults.topAppBarColors(
                ZenColor.TabBar.unselected, ZenColor.TabBar.selected, ZenColor.Icons.icon, ZenColor.Text.primary, ZenColor.Icons.icon
            ),
            scrollBehavior = topBarBehavior
        )
    }
    // Keyed on expanded, so each toggle cancels the pending effect; a hide that arrives during the
    // 130 ms wait cancels the delayed show before it sets the state. Hiding takes effect at once.
    LaunchedEffect(expanded) {
        if (!expanded) {
            statusBarVisible = false
        } else {
            delay(130L)
            statusBarVisible = true
        }
    }
    // Each call to coloredSystemBars passes either the scroll behavior with the unselected and
    // selected colours, or a null behavior with the selected colour twice. Because showing lags by
    // 130 ms, the bars switch shortly before the 150 ms slide-in ends.
    if (statusBarVisible) {
        coloredSystemBars(topBarBehavior, ZenColor.TabBar.unselected, ZenColor.TabBar.selected, false, false)
    } else {
        coloredSystemBars(null, ZenColor.TabBar.selected, ZenColor.TabBar.selected, false, false)
    }
}

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PlanSummaryScreen(
    state: PlanSummaryViewState,
    closeBottomSheet: Boolean = false,
    showOpeningBalanceHelp: Boolean = false,
    locale: Locale2 = ZenUtils.getPlatformLocale(),
    scrollState: ScrollState = rememberScrollState(),
    onBottomSheetStateChanged: (Boolean) -> Unit,
    onNavigationEvent: (PlanSummaryNavigationEvent) -> Unit
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // The sheet starts Collapsed with variant 0, so no sheet content is chosen until something
    // sets a variant.
    val bottomSheetState = rememberSwipeableState(States.Collapsed)
    val bottomSheetVariant = remember { mutableStateOf(0) }
    // The derived state is remembered per state.content, so a new holder is created whenever the
    // content changes. Its value is true only when the content is DayDetails.
    val isDaySelected = remember(state.content) {
        derivedStateOf { state.content is PlanSummaryViewState.Content.DayDetails }
    }
    val topAppBarState = rememberTopAppBarState()
    // Pinned behavior, with its nested scroll connection attached to the content column. Scrolling
    // the content feeds the top app bar state without moving the bar.
    val topBarBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    Box(modifier = Modifier.fillMaxSize()) {
        // Both bars are emitted into the same top bar slot. The Material 3 Scaffold places every
        // child of that slot at the top, so the day bar, emitted second, covers the toolbar while
        // it is visible.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                PlanSummaryToolbar(
                    title = stringResource(R.string.screen_plan),
                    plannedCount = state.calendarOperationsCount,
                    onCalendarClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x1x1x1(onNavigationEvent)
                    },
                    onSettingsClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x1x2x1(onNavigationEvent)
                    }
                )

                PlanSummaryCategoryHeader(
                    title = stringResource(R.string.planSummary_planTheDay),
                    topBarBehavior = topBarBehavior,
                    expanded = isDaySelected.value,
                    onClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x1x3x1(onNavigationEvent)
                    }
                )
            },
            snackbarHost = {
                SnackbarHost(
                    snackbarHostState,
                    snackbar = { PlanSummaryScreenPlanSummaryScreenClosure1x2x1(snackbarHostState)(it) }
                )
            },
            floatingActionButton = {
                FloatingButtons(
                    offset = 0.dp,
                    isDaySelected = isDaySelected.value,
                    onPlusClick = {
                        coroutineScope.launch {
                            // The variant is set before animateTo suspends, so the add menu is
                            // already the sheet content as the sheet opens. This lambda is not
                            // remembered, so it is rebuilt on each recomposition.
                            bottomSheetVariant.value = 1
                            bottomSheetState.animateTo(States.Expanded)
                        }
                    },
                    onClearSelectionClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x3x2x1(onNavigationEvent)
                    },
                )
            },
            floatingActionButtonPosition = FabPosition.Center
        ) {
            Column(
                modifier = Modifier
                    .padding(it)
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .nestedScroll(topBarBehavior.nestedScrollConnection)
            ) {
                // Summary-side content fades, while day content slides in from, and out to, the
                // right by its full width. Both are stacked in one Box, so they overlap during the
                // switch.
                Box {
                    androidx.compose.animation.AnimatedVisibility(
                        visible = !isDaySelected.value,
                        enter = fadeIn(tween(150)),
                        exit = fadeOut(tween(150)),
                        content = {
                            PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x1(
                                state,
                                onNavigationEvent,
                                isDaySelectedState = isDaySelected
                            )(this)
                        }
                    )
                    androidx.compose.animation.AnimatedVisibility(
                        visible = isDaySelected.value,
                        enter = slideInHorizontally(tween(150)) { width -> width },
                        exit = slideOutHorizontally(tween(150)) { width -> width },
                        content = {
                            PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x4(
                                state,
                                isDaySelected,
                                onNavigationEvent
                            )(this)
                        }
                    )
                }

                // A safe cast gives null day details whenever the content is not DayDetails. The
                // hard cast on events requires every value ChartPager emits to be a
                // PlanSummaryNavigationEvent; any other value, including null, throws.
                ChartPager(
                    data = state.headers,
                    isDaySelected = isDaySelected.value,
                    dayDetails = state.content as? PlanSummaryViewState.Content.DayDetails,
                    locale = locale,
                    onNavigationEvent = { onNavigationEvent(it as PlanSummaryNavigationEvent) },
                    onPageSelected = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x4x1x2x1(onNavigationEvent)
                    },
                )

                // Old content disappears at once, and the new block fades in while growing from
                // half its height. Example: a 400 px block starts at 200 px and expands over 150
                // ms. If the content is neither Summary nor DayDetails, both blocks are hidden.
                AnimatedVisibility(
                    visible = state.content is PlanSummaryViewState.Content.Summary,
                    enter = fadeIn() + expandVertically(
                        animationSpec = tween(150),
                        initialHeight = { height -> height / 2 }
                    ),
                    exit = ExitTransition.None,
                    content = { PlanSummaryScreenPlanSummaryScreenClosure1x4x1x4(state, locale, onNavigationEvent)(this) }
                )

                AnimatedVisibility(
                    visible = state.content is PlanSummaryViewState.Content.DayDetails,
                    enter = fadeIn() + expandVertically(
                        animationSpec = tween(150),
                        initialHeight = { height -> height / 2 }
                    ),
                    exit = ExitTransition.None,
                    content = { PlanSummaryScreenPlanSummaryScreenClosure1x4x1x6(state, locale, onNavigationEvent)(this) }
                )

                // Leaves 124 dp of empty scroll at the end, so the last content can scroll above
                // the area where the centred floating button sits.
                Spacer(modifier = Modifier.height(124.dp))
            }
        }

        // The sheet is the second child of the outer Box, so it draws above the whole Scaffold.
        // Dismissing it clears the variant to 0, which hides every panel in BottomSheetContent.
        ZenBottomSheetWithScrim(
            modifier = Modifier.fillMaxWidth(),
            swipeableState = bottomSheetState,
            onDismiss = { bottomSheetVariant.value = 0 },
        ) {
            BottomSheetContent(
                variant = bottomSheetVariant.value,
                onNavigationEvent = { onNavigationEvent(it as PlanSummaryNavigationEvent) },
                onHelpClick = remember(bottomSheetVariant) {
                    // Keyed on the variant holder, which is remembered once, so this wrapper is
                    // built once per screen. The dismiss wrapper next to it is not remembered, so
                    // it is rebuilt on every recomposition.
                    PlanSummaryScreenPlanSummaryScreenClosure1x6x1x1(bottomSheetVariant)
                },
                dismiss = PlanSummaryScreenPlanSummaryScreenClosure1x6x2(coroutineScope, bottomSheetState),
            )
        }
    }

    // Called outside the Box but with the same sheet state and variant holder. Its effects
    // therefore act on the same sheet that the floating plus button and the sheet's own dismiss
    // control.
    MenuEffects(
        closeBottomSheet = closeBottomSheet,
        showOpeningBalanceHelp = showOpeningBalanceHelp,
        bottomSheetVariant = bottomSheetVariant,
        bottomSheetState = bottomSheetState,
        onBottomSheetStateChanged = onBottomSheetStateChanged,
    )
}
