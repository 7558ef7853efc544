/*
 * Draws a planning screen: a vertically scrolling column holds week-day titles, a fixed-height
 * window onto a lazy list of week rows, and below it the planned operations with an optional
 * expired-operations button, a list header and a next-period button. The outer ScrollState is
 * shared by the toolbar, the snap logic and the two suspend scroll helpers. The toolbar counts as
 * expanded only while that offset stays near zero. A drag that ends partway through the calendar
 * is settled either to 0 or to calendarHeight. Inside the calendar the lazy list is reset to row 6
 * whenever the period changes, and a drag that ends on another row becomes a request that
 * autoScroll animates and then reports as UP or DOWN to the caller.
 */
package ru.dalretra.android.presentation.view.plan.calendar

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ripple as rememberRipple
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.plannedOperationItem as PlannedOperationRow
import ru.dalretra.android.presentation.view.theme.ExpandableToolbar
import ru.dalretra.android.presentation.view.theme.FloatingAddButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.subhead as expiredButtonTextStyle
import ru.dalretra.android.presentation.view.theme.title as headerTextStyle
import ru.dalretra.android.presentation.view.theme.subtitle as iconButtonTextStyle
import ru.dalretra.android.presentation.view.theme.bodySmall as linkTextStyle
import ru.dalretra.android.presentation.view.theme.caption as weekDayTextStyle
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.Tag
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.period.Period
import ru.dalretra.mobile.platform.PlatformDate as Date
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.calendar.PlanCalendarViewState

/**
 * Duration of the linear tween used by both scrollToMonth and scrollToStart when they animate the
 * outer scroll.
 */
private const val SCROLL_ITEM_SPEED_IN_MS = 150
/**
 * Fraction of calendarHeight below which the toolbar is expanded. With calendarHeight 800 px,
 * offsets up to 24 px count as expanded and 25 px does not.
 */
private const val TOOLBAR_EXPANDED_THRESHOLD = 0.03

/**
 * Public entry point. scrollToStartAnimated is a pending scroll-to-top request: null means none,
 * true animates and false jumps. onScrollEnded runs once that scroll has finished, and the other
 * callbacks are passed unchanged to the parts that raise them.
 */
@Composable
fun planCalendarScreen(
    state: PlanCalendarViewState,
    scrollToStartAnimated: Boolean?,
    locale: Locale2 = ZenUtils.getPlatformLocale(),
    onDateClick: (Date) -> Unit,
    onOperationClick: (PlannedOperationVO) -> Unit,
    onShowExpiredList: () -> Unit,
    onShowSettings: () -> Unit,
    onPredictionPanelClick: () -> Unit,
    onClearSelection: () -> Unit,
    onToCurrentPeriodClick: () -> Unit,
    onBackClick: () -> Unit,
    onCreate: () -> Unit,
    onScrollDown: () -> Unit,
    onScrollUp: () -> Unit,
    onScrollEnded: () -> Unit
) {
    // This single outer scroll moves the whole content. Its value is in pixels, so the toolbar and
    // snap logic compare it with calendarHeight in pixels.
    val listState = rememberScrollState()
    // The calendar height is converted from dp to whole pixels so it can be compared directly with
    // ScrollState.value and passed to scrollTo.
    val calendarHeight = with(LocalDensity.current) {
        CalendarDefaults.calendarHeight.toPx().toInt()
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            showPlanCalendarToolbar(
                listState = listState,
                calendarHeight = calendarHeight,
                title = state.title,
                showCurrentPeriodLink = state.showCurrentPeriodLink,
                onShowSettings = onShowSettings,
                onToCurrentPeriodClick = onToCurrentPeriodClick,
                onBackClick = onBackClick
            )
        },
        floatingActionButton = { FloatingAddButton(onClick = onCreate) }
    ) { paddingValues: PaddingValues ->
        var contentHeight by remember { mutableStateOf(Dp.Unspecified) }
        val density = LocalDensity.current

        // onSizeChanged comes before verticalScroll, so it measures the visible viewport and not
        // the scrolled content. The padding comes after the scroll, so the Scaffold insets scroll
        // along with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { size ->
                    contentHeight = with(density) { size.height.toDp() }
                }
                .verticalScroll(state = listState)
                .padding(paddingValues)
        ) {
            // Emits no UI. It is placed here only so that its effects run alongside the scrolling
            // column.
            snapOnScroll(listState = listState, calendarHeight = calendarHeight)
            calendar(
                state.weekDayTitles,
                state.calendarData,
                state.period,
                state.scrollUpFirstVisibleRowIndex,
                state.scrollDownFirstVisibleRowIndex,
                state.isDaySelected,
                state.scrollDirection,
                onDateClick,
                onScrollUp,
                onScrollDown
            )
            // The minimum height equal to the viewport keeps the content at least one viewport
            // taller than the calendar, so the outer scroll can reach calendarHeight even when the
            // operation list is short.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .heightIn(min = contentHeight),
            ) {
                // The expired-operations button appears only for a non-zero count, and the thin
                // spacer above it draws its top rule.
                if (state.expiredOperationsCount != 0) {
                    Spacer(
                        Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(ZenColor.divider)
                    )
                    showExpiredOperationsButton(state.expiredOperationsCount, onShowExpiredList)
                }
                Divider(thickness = 0.5.dp, color = ZenColor.divider)
                showOperationListHeader(
                    operationsTitle = state.operationsTitle,
                    isDaySelected = state.isDaySelected,
                    onClearSelectionClick = onClearSelection
                )
                // operations is nullable. A null or empty list falls to the placeholder, which
                // itself draws nothing when the placeholder text is null.
                if (!state.operations.isNullOrEmpty()) {
                    showOperationList(
                        operations = state.operations!!,
                        locale = locale,
                        onOperationClick = onOperationClick,
                        onPredictionPanelClick = onPredictionPanelClick
                    )
                } else {
                    showOperationsPlaceholder(placeholder = state.placeholder)
                }
                // The next-period button appears only in the whole-period view. Tapping it calls
                // onScrollDown, the same callback a downward calendar swipe reports.
                if (!state.isDaySelected) {
                    nextButton(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 20.dp),
                        title = stringResource(R.string.planCalendar_nextPeriod),
                        onClick = { onScrollDown() }
                    )
                }
            }
        }
    }

    // The effect is keyed on the flag's value, so it reruns only when the value changes. Two
    // identical requests in a row run once unless the value passes through another value, such as
    // null, in between.
    LaunchedEffect(scrollToStartAnimated) {
        if (scrollToStartAnimated != null) {
            scrollToStart(listState, scrollToStartAnimated)
            // This runs only after the scroll has completed. If a new key cancels the effect
            // mid-scroll, it is skipped.
            onScrollEnded()
        }
    }
}

/**
 * Wraps ExpandableToolbar. Its expanded flag is derived from the outer scroll offset, and a title
 * tap toggles between the two resting positions of the outer scroll.
 */
@Composable
private fun showPlanCalendarToolbar(
    listState: ScrollState,
    calendarHeight: Int,
    title: String,
    showCurrentPeriodLink: Boolean,
    onShowSettings: () -> Unit,
    onToCurrentPeriodClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    // The remember is keyed on the current offset, so the derivation is rebuilt on every scroll
    // change. The toolbar therefore follows each pixel of movement.
    val expanded by remember(listState.value) {
        derivedStateOf { listState.value <= calendarHeight * TOOLBAR_EXPANDED_THRESHOLD }
    }
    ExpandableToolbar(
        title,
        expanded,
        showCurrentPeriodLink,
        onTitleClick = {
            coroutineScope.launch {
                // The expanded value is read at tap time. If the toolbar is expanded, the calendar
                // is scrolled out of view to calendarHeight; otherwise the content is scrolled
                // back to the top.
                if (expanded) {
                    scrollToMonth(listState, true, calendarHeight)
                } else {
                    scrollToStart(listState, true)
                }
            }
        },
        onSettingsClick = onShowSettings,
        onCurrentPeriodClick = onToCurrentPeriodClick,
        onBackClick = onBackClick
    )
}

// Finishes a partial scroll of the calendar: either back to the top or past the calendar.
@Composable
private fun snapOnScroll(listState: ScrollState, calendarHeight: Int) {
    val coroutineScope = rememberCoroutineScope()
    var snap by remember { mutableStateOf(false) }
    // The DisposableEffect stays in composition only while a scroll is running. When
    // isScrollInProgress turns false it leaves composition, and onDispose sets snap, so snap flips
    // once for each finished scroll, programmatic scrolls included.
    if (listState.isScrollInProgress) {
        DisposableEffect(listState.isScrollInProgress) {
            onDispose { snap = true }
        }
    }
    LaunchedEffect(snap) {
        // With calendarHeight 600, an offset of 1..300 snaps back to 0 and 301..600 snaps to 600.
        // An offset of 0 or above 600 is left as it is.
        if (snap && listState.value in 1..calendarHeight / 2) {
            coroutineScope.launch { scrollToStart(listState, true) }
            // snap is cleared before the early return, so the next finished scroll changes the key
            // from false to true again and restarts the effect.
            snap = false
            return@LaunchedEffect
        }
        if (snap && listState.value in (calendarHeight / 2 + 1)..calendarHeight) {
            coroutineScope.launch { scrollToMonth(listState, true, calendarHeight) }
        }
        // This clear also covers the case where no range matched, so the effect is always ready to
        // fire again.
        snap = false
    }
}

/**
 * Draws nothing below the divider when calendarData is empty. Otherwise a box clipped to
 * CalendarDefaults.rowsHeight shows a window onto the lazy list of week rows.
 */
@Composable
private fun calendar(
    titles: List<String>,
    calendarData: List<PlanCalendarViewState.Week>,
    period: Period,
    scrollUpFirstVisibleRowIndex: Int,
    scrollDownFirstVisibleRowIndex: Int,
    isDaySelected: Boolean,
    scrollDirection: PlanCalendarViewState.ScrollDirection,
    onDateClick: (Date) -> Unit,
    onScrollUp: () -> Unit,
    onScrollDown: () -> Unit
) {
    weekDays(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        days = titles
    )
    Divider(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, bottom = 3.dp),
        thickness = 0.5.dp,
        color = ZenColor.divider
    )
    if (calendarData.isNotEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(CalendarDefaults.rowsHeight)
                .padding(horizontal = 9.dp)
                .clipToBounds()
        ) {
            // The lazy list state is remembered inside the Box, so it is lost whenever
            // calendarData becomes empty and the Box leaves composition.
            val scrollState = rememberLazyListState()
            val scrollToMonth = remember { mutableStateOf<Int?>(null) }
            // rows and month are local copies that change only inside the effect below. month
            // starts as null, so the first run always repositions the list.
            var rows by remember { mutableStateOf(calendarData) }
            var month by remember { mutableStateOf<Period?>(null) }

            // When the period changes, the list jumps to row 6 before rows is replaced. When only
            // calendarData changes, the rows are replaced without moving the list.
            LaunchedEffect(period, calendarData) {
                if (period != month) {
                    month = period
                    // Row 6 is the same resting index that the drag handler compares against and
                    // that request code 0 in autoScroll jumps to.
                    scrollState.scrollToItem(6)
                }
                rows = calendarData
            }

            // Wrapping the index in derivedStateOf lets the drag collector read the index current
            // at the moment the drag stops, not the index from an earlier composition.
            val firstVisibleItem = remember(scrollState) {
                derivedStateOf { scrollState.firstVisibleItemIndex }
            }
            // Each end of a user drag compares the first visible row index with the start row and
            // sends the matching scroll request to autoScroll.
            onUserScrollEnded(scrollState.interactionSource.interactions, firstVisibleItem) {
                // For example, a drag that stops with row 4 first gives -1, which animates to
                // scrollUpFirstVisibleRowIndex and reports UP. Stopping on row 6 gives null and no
                // request.
                scrollToMonth.value = when {
                    it < 6 -> -1
                    it > 6 -> 1
                    else -> null
                }
            }
            autoScroll(
                scrollToMonth,
                scrollState,
                scrollDirection,
                scrollUpFirstVisibleRowIndex,
                scrollDownFirstVisibleRowIndex
            ) { direction ->
                when (direction) {
                    PlanCalendarViewState.ScrollDirection.UP -> onScrollUp()
                    PlanCalendarViewState.ScrollDirection.DOWN -> onScrollDown()
                    else -> {}
                }
                // The request is reset after each report. The next drag can then set the same code
                // again and still change the autoScroll effect key.
                scrollToMonth.value = null
            }
            // The items are keyed only by position, so replacing rows reuses the row slots in
            // order.
            LazyColumn(state = scrollState) {
                items(rows) { row ->
                    showCalendarRow(row, isDaySelected, onDateClick)
                }
            }
        }
    }
}

@Composable
private fun weekDays(modifier: Modifier, days: List<String>) {
    // Titles are spread edge to edge with SpaceBetween. Their count and order come straight from
    // the view state.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        for (day in days) {
            Text(text = day, style = weekDayTextStyle)
        }
    }
}

/**
 * Two independent effects drive the same lazy list. One follows the local request set by drags,
 * and the other follows the scroll direction coming from the view state.
 */
@Composable
private fun autoScroll(
    scrollToMonth: State<Int?>,
    scrollState: LazyListState,
    scrollDirection: PlanCalendarViewState.ScrollDirection,
    aboveMonthPosition: Int,
    belowMonthPosition: Int,
    onScrollEnded: (PlanCalendarViewState.ScrollDirection) -> Unit
) {
    // The month-scroll codes are: 0 jumps to the start row without animation; -1 animates to
    // the row above and reports UP; 1 animates to the row below and reports DOWN. null and any
    // other value do nothing.
    LaunchedEffect(scrollToMonth.value) {
        // The key is the request value, so setting the same code twice without a reset in between
        // does not restart the effect.
        when (scrollToMonth.value) {
            0 -> scrollState.scrollToItem(6)
            -1 -> {
                scrollState.animateScrollToItem(aboveMonthPosition)
                onScrollEnded(PlanCalendarViewState.ScrollDirection.UP)
            }
            1 -> {
                scrollState.animateScrollToItem(belowMonthPosition)
                onScrollEnded(PlanCalendarViewState.ScrollDirection.DOWN)
            }
        }
    }
    // This effect animates to the same targets as the drag requests but reports nothing back.
    // Directions other than UP and DOWN leave the list still.
    LaunchedEffect(scrollDirection) {
        if (scrollDirection == PlanCalendarViewState.ScrollDirection.UP) {
            scrollState.animateScrollToItem(aboveMonthPosition)
        } else if (scrollDirection == PlanCalendarViewState.ScrollDirection.DOWN) {
            scrollState.animateScrollToItem(belowMonthPosition)
        }
    }
}

@Composable
private fun onUserScrollEnded(
    interactions: Flow<Interaction>,
    firstVisibleItem: State<Int>,
    block: (Int) -> Unit
) {
    // Keyed on Unit, the effect starts once and collects for as long as the composable stays in
    // composition. It therefore keeps using the flow and block from the first composition.
    LaunchedEffect(Unit) {
        interactions.collect { interaction ->
            if (interaction is DragInteraction.Stop) {
                // Only DragInteraction.Stop counts, so a programmatic scroll produces no callback.
                block(firstVisibleItem.value)
            }
        }
    }
}

@Composable
private fun showCalendarRow(
    row: PlanCalendarViewState.Week,
    isDaySelected: Boolean,
    onDateClick: (Date) -> Unit
) {
    // Each week row is 38 dp tall, matching the 38 dp day cells, with the days spread evenly
    // across the width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (day in row.days) {
            showDayItem(
                item = day,
                isAnyDaySelected = isDaySelected,
                onDateClick = onDateClick
            )
        }
    }
}

@Composable
private fun showDayItem(
    item: PlanCalendarViewState.Week.Day,
    isAnyDaySelected: Boolean,
    onDateClick: (Date) -> Unit
) {
    // The whole 38 dp circle is the tap target, and a tap passes the day's date to onDateClick
    // whatever the day's active state.
    Box(
        modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .clickable { onDateClick(item.date) }
    ) {
        // A selected day always gets a fill. Today gets one only when it is active and no day is
        // selected. So if another day is selected, today is unfilled and the selected day gets the
        // accent fill.
        val hasBackground = item.isSelected || (item.isToday && !isAnyDaySelected && item.isActive)
        showDayBackground(hasBackground, item)
        showDayNumber(item, hasBackground)
        showOperationTypes(item, hasBackground)
        // Only a day numbered 1 gets the small circle drawn at its top left.
        if (item.dayNumber == 1) {
            showMonthDivider()
        }
    }
}

@Composable
private fun BoxScope.showDayBackground(
    isNeeded: Boolean,
    item: PlanCalendarViewState.Week.Day
) {
    if (isNeeded) {
        val alpha by animateFloatAsState(1.0f)
        // A filled day is either selected, which takes the accent color, or the unselected active
        // today, which takes todayColor.
        val color = if (item.isSelected) {
            CalendarDefaults.accentColor
        } else {
            CalendarDefaults.todayColor
        }
        Box(
            modifier = Modifier
                .size(32.dp)
                .align(Alignment.Center)
                .clip(CircleShape)
                .background(color)
                .alpha(alpha)
        )
    }
}

@Composable
private fun BoxScope.showDayNumber(
    item: PlanCalendarViewState.Week.Day,
    hasBackground: Boolean
) {
    // The text color animates whenever the day's state moves it into a different branch of
    // textColorForDay.
    val textColor by animateColorAsState(textColorForDay(item, hasBackground))
    Text(
        text = item.dayNumber.toString(),
        style = ZenTypography.RegularTextStyles.bodyLargeStyle.copy(
            color = textColor,
            fontWeight = if (item.isActive && (item.isToday || item.operationTypes.isNotEmpty())) {
                FontWeight.Medium
            } else {
                FontWeight.Normal
            },
            lineHeight = 16.sp
        ),
        modifier = Modifier
            .padding(top = 9.dp)
            .align(Alignment.TopCenter)
    )
}

@Composable
private fun BoxScope.showOperationTypes(
    item: PlanCalendarViewState.Week.Day,
    hasBackground: Boolean
) {
    // One 4 dp dot is drawn per operation type, in list order, along the bottom of the cell.
    Row(
        modifier = Modifier
            .wrapContentSize()
            .align(Alignment.BottomCenter)
            .padding(bottom = 6.dp)
    ) {
        for (type in item.operationTypes) {
            val typeColor by animateColorAsState(operationTypeColor(type, item, hasBackground))
            Divider(
                modifier = Modifier
                    .padding(horizontal = 1.dp)
                    .size(4.dp)
                    .clip(CircleShape),
                color = typeColor
            )
        }
    }
}

@Composable
private fun showMonthDivider() {
    Canvas(
        modifier = Modifier
            .padding(start = 4.dp, top = 4.dp)
            .size(8.dp)
    ) {
        drawCircle(color = ZenColor.divider)
    }
}

/**
 * The first matching branch wins. For example, an active, filled today that has an EXPIRED
 * operation gets expiredColor, not the contrast color.
 */
@Composable
private fun textColorForDay(
    item: PlanCalendarViewState.Week.Day,
    hasBackground: Boolean
): Color {
    return if (!item.isActive) {
        CalendarDefaults.inactiveColor
    } else if (item.operationTypes.contains(PlannedOperationVO.PlanType.EXPIRED)) {
        CalendarDefaults.expiredColor
    } else if (hasBackground) {
        CalendarDefaults.contrastColor
    } else if (item.isToday) {
        CalendarDefaults.todayColor
    } else if (item.operationTypes.isNotEmpty()) {
        CalendarDefaults.accentColor
    } else {
        CalendarDefaults.textColor
    }
}

@Composable
private fun operationTypeColor(
    type: PlannedOperationVO.PlanType,
    item: PlanCalendarViewState.Week.Day,
    hasBackground: Boolean
): Color {
    // An inactive day greys every dot. Otherwise EXPIRED and INCOME keep fixed colors, and OTHER
    // switches to the contrast color on a filled day so it stays visible.
    return if (!item.isActive) {
        CalendarDefaults.inactiveColor
    } else {
        when (type) {
            PlannedOperationVO.PlanType.EXPIRED -> CalendarDefaults.expiredColor
            PlannedOperationVO.PlanType.INCOME -> CalendarDefaults.incomeColor
            PlannedOperationVO.PlanType.OTHER -> if (hasBackground) {
                CalendarDefaults.contrastColor
            } else {
                CalendarDefaults.accentColor
            }
        }
    }
}

/**
 * A full-width tappable row whose text is the missed-payments string resource with the count
 * formatted in.
 */
@Composable
private fun showExpiredOperationsButton(
    expiredOperationsCount: Int,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                indication = rememberRipple(bounded = true),
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(
                R.string.planCalendar_previouslyMissedPayments,
                expiredOperationsCount.toString()
            ),
            style = expiredButtonTextStyle,
            modifier = Modifier.padding(18.dp)
        )
    }
}

@Composable
private fun showOperationListHeader(
    operationsTitle: String,
    isDaySelected: Boolean,
    onClearSelectionClick: () -> Unit
) {
    // The title sits on the left. The entire-month link on the right appears only while a day is
    // selected and clears that selection.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = operationsTitle, style = headerTextStyle)
        if (isDaySelected) {
            Text(
                text = ZenUtils.getString(R.string.planCalendar_entireMonth),
                style = linkTextStyle,
                modifier = Modifier.clickable(
                    indication = rememberRipple(bounded = true),
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = onClearSelectionClick
                )
            )
        }
    }
}

/**
 * A plain loop composes every operation at once. The list sits inside the outer verticalScroll,
 * where the screen scrolls as one column.
 */
@Composable
private fun showOperationList(
    operations: List<PlannedOperationVO>,
    locale: Locale2,
    onOperationClick: (PlannedOperationVO) -> Unit,
    onPredictionPanelClick: () -> Unit
) {
    for (item in operations) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Max)
        ) {
            // Each row is wrapped in a column whose height is its intrinsic maximum, and its click
            // handler passes the operation itself back.
            PlannedOperationRow(
                item = item,
                locale = locale,
                onOperationClick = { onOperationClick(item) }
            )
        }
    }
}

@Composable
private fun showOperationsPlaceholder(placeholder: String?) {
    // A null placeholder draws nothing at all, leaving the space empty.
    if (placeholder == null) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Text(
            text = placeholder,
            color = ZenColor.Text.secondary,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle
        )
    }
}

/**
 * A full-width row with an icon and a label, both drawn in the same tint, and a bounded ripple on
 * tap.
 */
@Composable
fun iconTextButton(
    text: String,
    @DrawableRes icon: Int,
    tint: Color = ZenColor.Icons.icon,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .clickable(
                indication = rememberRipple(bounded = true),
                interactionSource = remember { MutableInteractionSource() },
                onClick = { onClick() }
            )
            .padding(horizontal = 24.dp, vertical = 16.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = "",
            modifier = Modifier.size(22.dp),
            tint = tint
        )
        Text(
            text = text,
            color = tint,
            style = iconButtonTextStyle
        )
    }
}

@Composable
fun nextButton(
    modifier: Modifier,
    title: String,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // A flat rectangular button with zero elevation in both states, wide horizontal padding, and
    // an arrow icon before the title.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            contentColor = ZenColor.ButtonLink.text
        ),
        shape = RectangleShape,
        contentPadding = PaddingValues(start = 64.dp, top = 16.dp, end = 64.dp, bottom = 16.dp),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp
        )
    ) {
        Column(
            modifier = Modifier
                .wrapContentWidth(unbounded = true)
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_btn_arr),
                    contentDescription = "arr",
                    modifier = Modifier.padding(top = 4.dp)
                )
                Text(
                    text = title,
                    modifier = Modifier.wrapContentSize(),
                    style = ZenTypography.RegularTextStyles.bodyLargeStyle
                )
            }
        }
    }
}

/**
 * Maps a name to the icon that Tag.getIconResId returns, falling back to the uncategorized
 * drawable when that result is null, including for a null name.
 */
fun categoryIconResource(name: String?): Int {
    return Tag.getIconResId(name) ?: R.drawable.ic_uncategorized
}

/**
 * Moves the outer scroll to a pixel offset. Callers pass calendarHeight, which scrolls the
 * calendar fully out of view. When animated, it uses the linear tween of SCROLL_ITEM_SPEED_IN_MS.
 */
private suspend fun scrollToMonth(
    scrollToMonth: ScrollState,
    animated: Boolean,
    monthPosition: Int
) {
    if (animated) {
        scrollToMonth.animateScrollTo(
            monthPosition,
            TweenSpec(durationMillis = SCROLL_ITEM_SPEED_IN_MS, easing = LinearEasing)
        )
    } else {
        scrollToMonth.scrollTo(monthPosition)
    }
}

/**
 * Moves the outer scroll back to offset 0, either with the same linear tween or instantly.
 */
private suspend fun scrollToStart(
    scrollToStart: ScrollState,
    animated: Boolean
) {
    if (animated) {
        scrollToStart.animateScrollTo(
            0,
            TweenSpec(durationMillis = SCROLL_ITEM_SPEED_IN_MS, easing = LinearEasing)
        )
    } else {
        scrollToStart.scrollTo(0)
    }
}
