/*
 * Shows the child budget rows of one plan category as a screen. PlanCategoryChildrenScreen places
 * a scrolling list under a top bar and sends each entry of state.rows through ChildBudgetRow.
 * ChildBudgetRow picks the paddings, the amount color and the line under the title from two
 * things: whether the row has a chart, and which icon it has. It also sends taps to one of two
 * callbacks. The screen reports user actions only through onNavigationEvent: back presses, and
 * taps on rows that have both a budgetId and a chart.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.mobile.platform.format
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.summary.BudgetRowChart
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.TopAppBarStyle
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.caption
import ru.dalretra.android.presentation.view.theme.title
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.presentation.presenter.plan.category.PlanCategoryState

/**
 * Draws one row with a tag icon, the title and the formatted fact amount on one line. Below them
 * it shows either the budget chart or an optional caption.
 */
@Composable
fun ChildBudgetRow(
    row: PlanSummaryRow,
    isIncome: Boolean,
    locale: Locale2,
    onCategoryRowClick: (PlanSummaryRow) -> Unit,
    onUnplannedRowClick: (Boolean) -> Unit,
) {
    val chart = row.chart
    // A row with a chart gets 12dp top and 5dp bottom padding. A row without one gets 16dp top and
    // 20dp bottom.
    val paddings = when {
        chart == null -> PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 20.dp)
        else -> PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 5.dp)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .wrapContentWidth()
            .clickable {
                // The cases are tried in order. A row with both a budgetId and a chart goes to
                // onCategoryRowClick, even if its icon is Unplanned. A row that fits neither case
                // stays clickable, but a tap does nothing.
                when {
                    row.budgetId != null && row.chart != null -> onCategoryRowClick(row)
                    // The income flag comes from the caller, not from the row, so every Unplanned
                    // row in one list reports the same value.
                    row.icon == PlanSummaryRow.Icon.Unplanned -> onUnplannedRowClick(isIncome)
                }
            }
            .padding(paddings),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_child_tag),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 4.dp)
                .size(16.dp),
        )
        Spacer(modifier = Modifier.Companion.width(16.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .wrapContentWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    text = row.title,
                    style = title,
                )
                // A row without a chart counts as having zero excess, so its amount always uses
                // the accent color.
                val excess = chart?.excessValue ?: 0.0f
                val fact = row.fact.format(locale = locale)
                // Excess on a non-income budget is highlighted
                val color = when {
                    // Example: an excess of 150.0 on a chart whose isIncome is false gives red.
                    // The same excess on an income chart gives the accent color. So does an excess
                    // of 0 or below on any chart.
                    excess > 0 && (chart != null && !chart.isIncome) -> ZenColor.Accents.red()
                    else -> ZenColor.accent
                }
                Text(
                    text = fact,
                    color = color,
                    style = title,
                )
            }
            if (chart != null) {
                BudgetRowChart(chart, locale)
            } else {
                // This is reached only when there is no chart. OpeningBalance is checked first.
                // Unplanned rows get the income caption or the expense caption, depending on the
                // screen-level flag. Any other chartless row gets no caption.
                val planFormattedText = when {
                    row.icon == PlanSummaryRow.Icon.OpeningBalance -> stringResource(R.string.planSummary_balanceBeginningMonth)
                    row.icon == PlanSummaryRow.Icon.Unplanned && isIncome -> stringResource(R.string.planSummary_unplannedCellIncomes)
                    row.icon == PlanSummaryRow.Icon.Unplanned -> stringResource(R.string.planSummary_unplannedCellExpenses)
                    else -> null
                }
                if (planFormattedText != null) {
                    Text(
                        modifier = Modifier
                            .padding(top = 1.dp),
                        text = planFormattedText,
                        style = caption,
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlanCategoryChildrenScreen(
    state: PlanCategoryState,
    locale: Locale2,
    onNavigationEvent: (PlanCategoryNavigationEvent) -> Unit,
) {
    // Remembering the state keeps the bar's scroll state across recompositions. If it were not
    // remembered, the bar would reset on every recomposition.
    val topAppBarState: TopAppBarState = rememberTopAppBarState()
    // The same behavior is given to the top bar and, through nestedScroll, to the list. This ties
    // the bar to the list's scrolling. A pinned behavior keeps the bar in place instead of
    // collapsing it.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    Scaffold(
        modifier = Modifier.Companion.fillMaxSize(),
        topBar = {
            ZenTopAppBar(
                title = state.title,
                style = TopAppBarStyle.CenterAligned,
                colors = ZenTopAppBarDefaults.secondaryColors(),
                titleStyle = ZenTypography.RegularTextStyles.bodyLargeStyle,
                scrollBehavior = scrollBehavior,
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = { onNavigationEvent(PlanCategoryNavigationEvent.BackPressed) },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection),
        ) {
            // All rows are emitted inside one lazy item. The list therefore treats them as a
            // single entry, and every row is composed at once rather than on demand.
            item {
                // Each category-row tap is wrapped in a CategoryRowClicked event carrying the
                // tapped row.
                state.rows.forEach { row ->
                    ChildBudgetRow(
                        row = row,
                        isIncome = state.isIncome,
                        locale = locale,
                        onCategoryRowClick = { categoryRow ->
                            onNavigationEvent(PlanCategoryNavigationEvent.CategoryRowClicked(categoryRow))
                        },
                        onUnplannedRowClick = {},
                    )
                }
            }
        }
    }
}
