/*
 * Builds two stateless Compose pieces for the plan summary screen: a menu of actions for adding
 * entries to plans, and a help panel describing what can be added. AddMenu stacks a header, rows
 * drawn by the private MenuItem, a divider and a help row. Taps are only passed out through the
 * lambdas the caller supplies. The help row and the help panel show the same title string.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenFilledButton as ZenButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

// onEditBudgetClick is accepted but not shown in this menu
@Composable
fun AddMenu(
    onAddExpenseClick: () -> Unit,
    onAddIncomeClick: () -> Unit,
    onAddOperationClick: () -> Unit,
    onEditBudgetClick: () -> Unit,
    onAddHelpClick: () -> Unit
) {
    // Children stack top to bottom with no extra spacing, so the gaps come only from each child's
    // padding and the trailing Spacer.
    Column {
        Text(
            text = stringResource(R.string.planSummaryMenu_addToPlans),
            modifier = Modifier
                .padding(start = 24.dp, end = 24.dp, bottom = 10.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            style = ZenTypography.RegularTextStyles.bodySmallStyle.copy(color = MaterialTheme.colorScheme.onSurface)
        )
        // The three rows before the divider each map one icon and label to one callback; their
        // order here is the order on screen.
        MenuItem(
            R.drawable.ic_hand_outcome,
            stringResource(R.string.planSummaryMenu_expenseCategory),
            onAddExpenseClick
        )
        MenuItem(
            R.drawable.ic_hand_income,
            stringResource(R.string.planSummaryMenu_incomeCategory),
            onAddIncomeClick
        )
        MenuItem(
            R.drawable.ic_cal_today,
            stringResource(R.string.planSummaryMenu_dateOperation),
            onAddOperationClick
        )
        // The vertical padding adds 8.dp above and below the 0.5.dp line, separating the add
        // actions from the help entry.
        Divider(
            modifier = Modifier.padding(vertical = 8.dp),
            thickness = 0.5.dp,
            color = ZenColor.SeparatorAndBorder.separator
        )
        // This row uses the same title string as the PlanHelpCanAdd heading.
        MenuItem(
            R.drawable.ic_predicrion_question,
            stringResource(R.string.planSummaryMenu_whatCanBeAdded),
            onAddHelpClick
        )
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Draws one tappable row with a tinted icon on the left and a label filling the rest of the width.
 */
@Composable
private fun MenuItem(
    iconId: Int,
    title: String,
    onClick: () -> Unit
) {
    // Because clickable is on the Row with fillMaxWidth, taps anywhere across the full width call
    // onClick, including on the icon and its padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        // Padding is applied before size, so the icon takes 72.dp of width in total (24 + 24 +
        // 24). Its null contentDescription leaves the text beside it to describe the row.
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 24.dp, top = 12.dp, end = 24.dp)
                .size(24.dp),
            tint = ZenColor.accent
        )
        // Inside the Row, weight(1f) gives the label whatever width the icon leaves. Its 14.dp top
        // padding sits 2.dp below the icon's 12.dp, since the Row keeps its default top alignment.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .wrapContentHeight()
                .padding(top = 14.dp, end = 16.dp, bottom = 14.dp),
            style = ZenTypography.RegularTextStyles.footnoteStyle.copy(color = MaterialTheme.colorScheme.onSurface)
        )
    }
}

@Composable
fun PlanHelpCanAdd(
    onCloseClick: () -> Unit
) {
    // The 24.dp side padding applies to every child, and each child is centred horizontally.
    Column(
        modifier = Modifier.padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.ic_plans_calendar),
            contentDescription = null
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.planSummaryMenu_whatCanBeAdded),
            modifier = Modifier.padding(horizontal = 18.dp),
            color = ZenColor.Text.primary,
            textAlign = TextAlign.Center,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.planHelpCanAdd_description),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.footnoteStyle
        )
        Spacer(Modifier.height(32.dp))
        // The button's extra 8.dp side inset and its 32.dp bottom padding come on top of the
        // column's 24.dp. Tapping it only calls onCloseClick.
        ZenButton(
            title = stringResource(R.string.planHelpCanAdd_thanks),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp, bottom = 32.dp),
            onClick = onCloseClick
        )
    }
}
