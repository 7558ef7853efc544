package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberSwipeableState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.States
import ru.dalretra.android.presentation.view.theme.ZenBottomSheetWithScrim
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Screen for the plan summary: header, day or summary content, the list of items, an offset bar
 * shown only while a day is selected, and a bottom sheet layered above the Scaffold inside one
 * Box.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PlanSummaryScreen(
    state: PlanSummaryViewState,
    closeBottomSheet: Boolean = false,
    showOpeningBalanceHelp: Boolean = false,
    locale: Locale2 = ZenUtils.getDefaultLocale(),
    scrollState: ScrollState = rememberScrollState(),
    onBottomSheetStateChanged: (num: Int) -> Unit,
    onNavigationEvent: (PlanSummaryNavigationEvent) -> Unit
) {
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val bottomSheetState = rememberSwipeableState(States.Collapsed)
    // 0 means no sheet content is chosen; the offset bar sets it to 1 before expanding, and the
    // sheet's dismiss resets it to 0.
    val bottomSheetVariant = remember { mutableStateOf(0) }
    // Keyed on state.content so that a new content object rebuilds the derived state; it is true
    // only for DayDetails.
    val isDaySelected = remember(state.content) {
        derivedStateOf { state.content is PlanSummaryViewState.Content.DayDetails }
    }
    val topAppBarState = rememberTopAppBarState()
    // Pinned behaviour keeps the app bar in place; its nestedScrollConnection is attached to the
    // scrolling column below so the bar reacts to that scroll.
    val topBarBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                summaryHeader(
                    title = stringResource(R.string.screen_plan),
                    count = state.count,
                    onBackClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x1x1x1(onNavigationEvent)
                    },
                    onChartsClick = remember(onNavigationEvent) {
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
                    snackbar = PlanSummaryScreenPlanSummaryScreenClosure1x2x1(snackbarHostState)
                )
            },
            floatingActionButton = {
                PlanSummaryOffsetBar(
                    offset = 0.dp,
                    visible = isDaySelected.value,
                    onClick = {
                        coroutineScope.launch {
                            // The variant is set before the expand animation starts, so the sheet
                            // opens already showing variant 1 rather than the previous one.
                            bottomSheetVariant.value = 1
                            bottomSheetState.animateTo(States.Expanded)
                        }
                    },
                    onLongClick = remember(onNavigationEvent) {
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
                // The two AnimatedVisibility blocks share one Box so they overlap in place: the
                // summary fades out while the day view slides in from the right, both in 150 ms.
                Box {
                    AnimatedVisibility(
                        visible = !isDaySelected.value,
                        enter = fadeIn(tween(150)),
                        exit = fadeOut(tween(150)),
                        content = PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x1(
                            state,
                            onNavigationEvent,
                            isDaySelected
                        )
                    )
                    AnimatedVisibility(
                        visible = isDaySelected.value,
                        enter = slideInHorizontally(tween(150)) { width -> width },
                        exit = slideOutHorizontally(tween(150)) { width -> width },
                        content = PlanSummaryScreenPlanSummaryScreenClosure1x4x1x1x4(
                            state,
                            isDaySelected,
                            onNavigationEvent
                        )
                    )
                }

                // Passes the day details as the selected item, or null when content is any other
                // kind.
                PlanSummaryItems(
                    items = state.items,
                    expanded = isDaySelected.value,
                    selected = state.content as? PlanSummaryViewState.Content.DayDetails,
                    locale = locale,
                    onClick = onNavigationEvent,
                    onLongClick = remember(onNavigationEvent) {
                        PlanSummaryScreenPlanSummaryScreenClosure1x4x1x2x1(onNavigationEvent)
                    },
                )

                // The exit is None, so the section disappears at once; only the entry animates,
                // fading in while growing from half its height, for example from 200 to 400 px.
                AnimatedVisibility(
                    visible = state.content is PlanSummaryViewState.Content.Summary,
                    enter = fadeIn() + expandVertically(
                        animationSpec = tween(150),
                        initialHeight = { height -> height / 2 }
                    ),
                    exit = ExitTransition.None,
                    content = PlanSummaryScreenPlanSummaryScreenClosure1x4x1x4(state, locale, onNavigationEvent)
                )

                // Like the summary block, with no exit animation, so on a switch the outgoing
                // section is gone before the incoming one expands.
                AnimatedVisibility(
                    visible = state.content is PlanSummaryViewState.Content.DayDetails,
                    enter = fadeIn() + expandVertically(
                        animationSpec = tween(150),
                        initialHeight = { height -> height / 2 }
                    ),
                    exit = ExitTransition.None,
                    content = PlanSummaryScreenPlanSummaryScreenClosure1x4x1x6(state, locale, onNavigationEvent)
                )

                // Bottom space of 124 dp lets the last content scroll above the centred offset
                // bar.
                Spacer(modifier = Modifier.height(124.dp))
            }
        }

        // Declared after the Scaffold inside the Box, so the sheet and its scrim are drawn over
        // the whole screen.
        ZenBottomSheetWithScrim(
            modifier = Modifier.fillMaxWidth(),
            state = bottomSheetState,
            onDismiss = { bottomSheetVariant.value = 0 },
        ) {
            PlanSummaryBottomSheet(
                bottomSheetVariant = bottomSheetVariant.value,
                onNavigationEvent = onNavigationEvent,
                onDismiss = remember(bottomSheetVariant) {
                    PlanSummaryScreenPlanSummaryScreenClosure1x6x1x1(bottomSheetVariant)
                },
                onClose = PlanSummaryScreenPlanSummaryScreenClosure1x6x2(coroutineScope, bottomSheetState),
            )
        }
    }

    // Runs after the layout to apply the external flags, closing the sheet or showing the opening
    // balance help, and to report sheet state changes through onBottomSheetStateChanged.
    menuEffects(
        closeBottomSheet = closeBottomSheet,
        showOpeningBalanceHelp = showOpeningBalanceHelp,
        bottomSheetVariant = bottomSheetVariant,
        bottomSheetState = bottomSheetState,
        onBottomSheetStateChanged = onBottomSheetStateChanged,
    )
}
