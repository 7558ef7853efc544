/*
 * Shows one budget section of the plan summary state as a full screen. The top bar is titled by
 * the section header, and below it are the header total, a lower-cased income or outcome label, a
 * divider and a lazily built list of budget rows. Navigation leaves only through
 * onNavigationEvent: Back from the top bar, or OpenPlan with a row's data when a row is tapped.
 */
package ru.dalretra.android.presentation.view.plan.unplannedsummary

import ru.dalretra.mobile.platform.format
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.summary.BudgetRow
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.TopAppBarStyle
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.current
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState
import ru.dalretra.mobile.presentation.presenter.plan.unplannedsummary.PlanUnplannedSummaryState

@Composable
fun PlanUnplannedSummaryScreen(
    state: PlanUnplannedSummaryState,
    locale: Locale2 = Locale2.current(),
    onNavigationEvent: (Action) -> Unit,
) {
    // The cast throws ClassCastException if the state holds any other content variant, so callers
    // must show this screen only for Summary content.
    val content = state.content as PlanSummaryViewState.Content.Summary
    // first() throws NoSuchElementException on an empty budget, and any sections after the first
    // are ignored.
    val section = content.budget.first()
    // A null header throws here. Its title, total and isIncome flag feed the top bar, both texts
    // and every row.
    val header = section.header!!
    Scaffold(
        topBar = {
            ZenTopAppBar(
                title = header.title,
                style = TopAppBarStyle.CenterAligned,
                titleStyle = ZenTypography.RegularTextStyles.bodyLargeStyle,
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = { onNavigationEvent(Action.Back) },
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The total is formatted with the given locale, which defaults to the current one.
            Text(
                text = header.total.format(locale = locale),
                modifier = Modifier.fillMaxWidth(),
                color = ZenColor.Text.secondary,
                textAlign = TextAlign.Center,
                style = ZenTypography.CompactTextStyles.body,
            )
            // isIncome picks the label. replaceFirstChar lowercases only an upper-case first
            // character and leaves the rest untouched, so the title reads as a lower-case caption
            // under the total.
            Text(
                text = if (header.isIncome) {
                    stringResource(R.string.planSummary_incomes)
                } else {
                    stringResource(R.string.planSummary_outcomesTitle)
                }.replaceFirstChar { if (it.isUpperCase()) it.lowercase() else it.toString() },
                modifier = Modifier.fillMaxWidth(),
                color = ZenColor.Text.disabled,
                textAlign = TextAlign.Center,
                style = ZenTypography.RegularTextStyles.labelLargeStyle,
            )
            // Inset 16dp on both sides, with 24dp of space below the label.
            Divider(
                modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp),
                thickness = 0.5.dp,
                color = ZenColor.SeparatorAndBorder.separator,
            )
            LazyColumn(
                modifier = Modifier.padding(top = 12.dp),
            ) {
                // Rows are added by position with no key, and each one is cast to BudgetRow, so
                // any other row type throws ClassCastException.
                items(section.rows) { item ->
                    val row = item as PlanSummaryViewState.PlanSummarySection.Row.BudgetRow
                    // isIncome comes from the section header and not from the row, so all rows
                    // share one sign or colour treatment.
                    BudgetRow(
                        row = row.data,
                        isIncome = header.isIncome,
                        locale = locale,
                        onClick = { onNavigationEvent(Action.OpenPlan(row.data)) }
                    )
                }
            }
        }
    }
}
