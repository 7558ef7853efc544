/*
 * Renders the detail screen for one plan category in Compose from a PlanCategoryDetailsViewState,
 * and passes user actions out through onAddButtonClick and onNavigationEvent.
 * PlanCategoryDetailScreen builds a Scaffold whose top bar is PlanCategoryDetailToolbar, which
 * adds TransferActionButtons for transfer rows. Its scrolling column shows one of three headers,
 * then an optional payments warning, then one operations section for each entry in
 * state.operations. The toolbar and the column share one exit-until-collapsed scroll behavior, so
 * scrolling the content collapses the bar. Besides remembered callbacks and scroll positions, the
 * code keeps no state of its own.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.FloatingAddButton as AddOperationButton
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.TopAppBarStyle
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryDetailsViewState
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryOperationsSection
import ru.dalretra.mobile.domain.service.plan.PlanRow

/**
 * Stateless screen entry point: every value shown comes from state, and every click turns into a
 * call on one of the two callback parameters. locale defaults to the platform locale and is passed
 * to each header and section that formats amounts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlanCategoryDetailScreen(
    state: PlanCategoryDetailsViewState,
    locale: Locale2 = ZenUtils.getPlatformLocale(),
    onAddButtonClick: () -> Unit,
    onNavigationEvent: (PlanCategoryDetailEvent) -> Unit,
) {
    // rememberTopAppBarState keeps the collapse offset across recompositions. The same
    // scrollBehavior goes to the toolbar and to the column's nestedScroll below. Without that
    // shared object, scrolling the content would not collapse the bar.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    // Any nonzero plan counts as having a plan, negative or positive. A plan of -5 gives signum
    // -1, so hasPlan is true, and only exactly zero makes it false.
    val hasPlan = state.plan.signum() != 0
    // Slots: toolbar on top, an optional floating add button, and a scrolling column that receives
    // innerPadding so nothing sits under the bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            PlanCategoryDetailToolbar(
                title = state.title,
                hasChildren = state.hasChildren,
                isEditable = state.isEditable,
                hasPlan = hasPlan,
                isTransfer = state.id.type is PlanRow.Type.Transfer,
                scrollBehavior = scrollBehavior,
                onBackClick = remember(onNavigationEvent) {
                    // remember keyed on onNavigationEvent keeps the same callback object across
                    // recompositions and rebuilds it only when a different onNavigationEvent is
                    // passed. The same applies to the children callback below.
                    PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x1x1(onNavigationEvent)
                },
                onChildrenButtonClick = remember(onNavigationEvent) {
                    PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x2x1(onNavigationEvent)
                },
                onEditClick = remember(onNavigationEvent, hasPlan) {
                    // hasPlan is also a key because this callback captures it. If hasPlan were not
                    // a key, a plan that changes between zero and nonzero would leave the edit
                    // click working from the old flag. The help and settings callbacks that follow
                    // are not remembered and are rebuilt with the current state on every
                    // composition.
                    PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x3x1(onNavigationEvent, hasPlan)
                },
                onHelpClick = PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x4(onNavigationEvent, state),
                onSettingsClick = PlanCategoryDetailScreenPlanCategoryDetailScreenClosure1x5(onNavigationEvent, state),
            )
        },
        floatingActionButton = {
            if (state.plan.signum() != 0) {
                // Shown under the same nonzero-plan test as hasPlan. With a plan of zero there is
                // no add button.
                AddOperationButton(
                    onClick = onAddButtonClick,
                )
            }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .nestedScroll(scrollBehavior.nestedScrollConnection)
                .verticalScroll(rememberScrollState()),
        ) {
            // Branch order matters: a chart wins even for a transfer row, so a transfer with chart
            // data gets the full header. Only a row with no chart that is not a transfer falls
            // through to the fact-only header.
            when {
                // The top gap is 16dp in the chart and transfer cases and 8dp in the fact-only
                // case.
                state.chart != null -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Full header: the plan, fact and residue figures with their captions, plus
                    // the chart data. This branch is reached only when state.chart is non-null.
                    CategoryDetailHeader(
                        isIncome = state.isIncome,
                        planCaption = state.planCaption,
                        plan = state.plan,
                        factCaption = state.factCaption,
                        fact = state.fact,
                        residueCaption = state.residueCaption,
                        residue = state.residue,
                        data = state.chart!!,
                        locale = locale,
                        onMarkIncomplete = PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x1(
                            state,
                            onNavigationEvent,
                        ),
                    )
                }

                state.id.type is PlanRow.Type.Transfer -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Transfer header leaves out the plan figure and chart and shows only fact and
                    // residue.
                    TransferCategoryDetailHeader(
                        isIncome = state.isIncome,
                        factCaption = state.factCaption,
                        fact = state.fact,
                        residueCaption = state.residueCaption,
                        residue = state.residue,
                        locale = locale,
                        onMarkIncomplete = PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x2(
                            state,
                            onNavigationEvent,
                        ),
                    )
                }

                else -> {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The fact-only header receives an onMarkComplete callback, while the two
                    // other headers receive onMarkIncomplete ones.
                    FactCategoryDetailHeader(
                        fact = state.fact,
                        locale = locale,
                        caption = state.factCaption,
                        onMarkComplete = PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x3(
                            state,
                            onNavigationEvent,
                        ),
                    )
                }
            }
            // A fixed 24dp gap after whichever header was chosen, whether or not a warning
            // follows.
            Spacer(modifier = Modifier.height(24.dp))
            // The warning box is drawn only when state.paymentsWarning is non-null. It fills the
            // width with 16dp outer margins at the sides and bottom and has a rounded secondary
            // background.
            if (state.paymentsWarning != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentSize()
                        .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                        .background(
                            color = ZenColor.Background.secondary,
                            shape = RoundedCornerShape(4.dp),
                        ),
                ) {
                    // This reads paymentsWarning again, after the check above has found it
                    // non-null. The 24dp/16dp inner padding keeps the text inset from the rounded
                    // background.
                    Text(
                        text = state.paymentsWarning!!,
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentSize()
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                        style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(
                            color = ZenColor.hover,
                            lineHeight = 16.sp,
                        ),
                    )
                }
            }
            // Sections are drawn in list order. The index only decides the divider, and an empty
            // operations list draws nothing between the warning and the bottom spacer.
            state.operations.forEachIndexed { index, operationList ->
                // The first section has no divider above it when the warning box is shown
                val showBottomDivider = if (index > 0) {
                    // With a warning shown: index 0 gets false and index 1 gets true. Without a
                    // warning, every index, 0 included, gets true.
                    true
                } else {
                    state.paymentsWarning == null
                }
                // Each section gets the same four click callbacks. Each is remembered by its
                // position in the loop and keyed only on onNavigationEvent, so they stay stable
                // while the section content changes.
                PlanDetailOperationsSection(
                    section = operationList as PlanCategoryOperationsSection,
                    isIncome = state.isIncome,
                    showDivider = showBottomDivider,
                    locale = locale,
                    onPlanOperationClick = remember(onNavigationEvent) {
                        PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x1x1(onNavigationEvent)
                    },
                    onAddPlanClick = remember(onNavigationEvent) {
                        PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x2x1(onNavigationEvent)
                    },
                    onFactOperationClick = remember(onNavigationEvent) {
                        PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x3x1(onNavigationEvent)
                    },
                    onExpandPlanClick = remember(onNavigationEvent) {
                        PlanCategoryDetailScreenPlanCategoryDetailScreenClosure3x1x5x4x1(onNavigationEvent)
                    },
                )
            }
            // Trailing 60dp of empty space lets the last section scroll clear of the bottom area
            // where the floating add button is drawn.
            Spacer(modifier = Modifier.height(60.dp))
        }
    }
}

/**
 * Centered top bar with a back icon wired to onBackClick. The action slots appear in a fixed
 * order: children, then edit, then the two transfer buttons. Each appears only when its flag is
 * true, so all four flags false leaves just the back icon and title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PlanCategoryDetailToolbar(
    title: String,
    hasChildren: Boolean,
    isEditable: Boolean,
    hasPlan: Boolean,
    isTransfer: Boolean,
    scrollBehavior: TopAppBarScrollBehavior,
    onBackClick: () -> Unit,
    onChildrenButtonClick: () -> Unit,
    onEditClick: () -> Unit,
    onHelpClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    ZenTopAppBar(
        title = title,
        style = TopAppBarStyle.CenterAligned,
        colors = ZenTopAppBarDefaults.secondaryColors(),
        titleStyle = ZenTypography.RegularTextStyles.bodyLargeStyle,
        scrollBehavior = scrollBehavior,
        navigationIconType = NavigationIconType.Back,
        actions = {
            if (hasChildren) {
                // Children button: a 16dp icon tinted hover, with no leading padding because it is
                // always first when present.
                IconButton(
                    onClick = onChildrenButtonClick,
                    modifier = Modifier.wrapContentWidth(),
                    enabled = true,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_children),
                        contentDescription = stringResource(R.string.button_title_children),
                        modifier = Modifier.size(16.dp),
                        tint = ZenColor.hover,
                    )
                }
            }
            if (isEditable) {
                // The edit icon is drawn by a helper built from hasPlan, so what it shows depends
                // on whether the plan is nonzero. The 8dp start padding separates it from the
                // children button.
                IconButton(
                    onClick = onEditClick,
                    modifier = Modifier
                        .wrapContentWidth()
                        .padding(start = 8.dp),
                    enabled = true,
                    content = { PlanCategoryDetailScreenPlanCategoryDetailToolbarClosure1x1(hasPlan).drawToolbarIcon() },
                )
            }
            if (isTransfer) {
                // Callable here only because actions runs in a RowScope, which
                // TransferActionButtons requires as its receiver.
                TransferActionButtons(
                    onHelpClick,
                    onSettingsClick,
                )
            }
        },
        onNavigationIconClick = onBackClick,
    )
}

/**
 * Help then settings buttons, with the same 16dp icon size, hover tint and 8dp start padding as
 * the toolbar's edit button. Each one only calls the callback it was given.
 */
@Composable
private fun RowScope.TransferActionButtons(
    onHelpClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    IconButton(
        onClick = onHelpClick,
        modifier = Modifier
            .wrapContentWidth()
            .padding(start = 8.dp),
        enabled = true,
        content = {
            Icon(
                painter = painterResource(R.drawable.ic_help_outline),
                contentDescription = stringResource(R.string.common_help),
                modifier = Modifier.size(16.dp),
                tint = ZenColor.hover,
            )
        },
    )
    IconButton(
        onClick = onSettingsClick,
        modifier = Modifier
            .wrapContentWidth()
            .padding(start = 8.dp),
        enabled = true,
        content = {
            Icon(
                painter = painterResource(R.drawable.ic_settings_24dp),
                contentDescription = stringResource(R.string.plan_category_settings),
                modifier = Modifier.size(16.dp),
                tint = ZenColor.hover,
            )
        },
    )
}
