/*
 * Draws one section of a plan category's detail screen as a vertical run of composables. A header
 * comes first: either the section's date or, failing that, an optional thick divider. Each row in
 * the section's list is then matched by type to its own renderer, in list order. Click callbacks
 * are handed down unchanged, and plan and fact operations receive the clicked row itself. Title
 * and sum rows share one colour rule: only a row with a particular id is accented, in blue for
 * income.
 */
package ru.dalretra.android.presentation.view.plan.category

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Divider
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.plan.addPlanRow
import ru.dalretra.android.presentation.view.plan.factOperationItem
import ru.dalretra.android.presentation.view.plan.operationPlaceholderRow
import ru.dalretra.android.presentation.view.plan.plannedOperationItem
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyAccent
import ru.dalretra.android.presentation.view.theme.bodySmall
import ru.dalretra.android.presentation.view.theme.subtitle
import ru.dalretra.android.presentation.view.theme.title
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.category.PlanCategoryOperationsSection
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.platform.Locale2

/**
 * Renders the rows of a [PlanCategoryOperationsSection].
 */
@Suppress("LongMethod")
@Composable
internal fun PlanDetailOperationsSection(
    section: PlanCategoryOperationsSection,
    isIncome: Boolean,
    showDivider: Boolean,
    locale: Locale2,
    onPlanOperationClick: (PlannedOperationVO) -> Unit,
    onExpandPlanClick: () -> Unit,
    onFactOperationClick: (FactOperationVO) -> Unit,
    onAddPlanClick: () -> Unit,
) {
    // The date header takes priority. When dateText is non-null, let returns DateSectionHeader's
    // Unit, so the elvis branch is skipped. Only a null date with showDivider true draws the 10 dp
    // divider.
    section.dateText?.let { date ->
        DateSectionHeader(date)
    } ?: if (showDivider) {
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            thickness = 10.dp,
            color = ZenColor.SeparatorAndBorder.divider,
        )
    } else {
        // An if used as an expression needs an else branch, so this yields Unit and draws nothing
        // when there is no date and no divider is wanted.
        Unit
    }
    // Rows are emitted in the order the section lists them, so grouping and ordering are decided
    // before this point. Each branch matches one row type.
    section.rows.forEach { row ->
        when (row) {
            is PlanOperationRow.TitleVO -> SectionTitle(row, isIncome, locale)
            is PlanOperationRow.SumVO -> SumRow(row, isIncome, locale)
            is PlannedOperationVO -> plannedOperationItem(
                item = row,
                locale = locale,
                onOperationClick = { onPlanOperationClick(row) },
            )

            is FactOperationVO -> factOperationItem(
                item = row,
                locale = locale,
                onOperationClick = { onFactOperationClick(row) },
            )

            is PlanOperationRow.ExpandCollapse -> ExpandPlanRow(
                row = row,
                onExpandClick = onExpandPlanClick,
            )

            is PlanOperationRow.Divider -> addPlanRow(onAddPlanClick)
            is PlanOperationRow.Placeholder -> operationPlaceholderRow(row, onAddPlanClick)
            else -> TODO("Not yet implemented $row")
        }
    }
}

/**
 * Shows the section's date as an accented full-width line above its rows.
 */
@Composable
private fun DateSectionHeader(date: String) {
    Text(
        text = date,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        style = bodyAccent,
    )
}

/**
 * Draws a tappable row that shows or hides more planned operations. It reports the tap through
 * onExpandClick and shows the current state with the arrow.
 */
@Composable
private fun ExpandPlanRow(
    row: PlanOperationRow.ExpandCollapse,
    onExpandClick: () -> Unit,
) {
    // clickable is placed before padding, so the padded area also responds to touch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onExpandClick)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = row.title, style = bodySmall)
        // The arrow points down when collapsed and is turned 180 degrees when row.isExpanded is
        // true. It has no content description, so the title text carries the meaning.
        Icon(
            imageVector = Icons.Filled.KeyboardArrowDown,
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .rotate(if (row.isExpanded) 180f else 0f),
            tint = ZenColor.primary,
        )
    }
}

/**
 * Draws a group heading with an optional total at the end of the row.
 */
@Composable
private fun SectionTitle(
    row: PlanOperationRow.TitleVO,
    isIncome: Boolean,
    locale: Locale2,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = row.title,
            modifier = Modifier.padding(vertical = 16.dp),
            style = subtitle,
        )
        // When sum is null, only the title is drawn, and SpaceBetween leaves it at the start.
        row.sum?.let { sum ->
            Text(
                text = sum.format(locale = locale),
                color = when {
                    // Only a row whose id is "PLAN" gets an accent colour. For example, id "PLAN"
                    // with isIncome true is blue, and id "PLAN" with isIncome false uses the
                    // primary text colour. Any other id uses the muted onSurfaceVariant colour.
                    row.id != "PLAN" -> MaterialTheme.colorScheme.onSurfaceVariant
                    isIncome -> ZenColor.Accents.blue()
                    else -> ZenColor.Text.primary
                },
                style = ZenTypography.RegularTextStyles.bodySmallStyle,
            )
        }
    }
}

/**
 * Draws a total line: a hairline separator, then a leading icon slot, the title and the formatted
 * sum.
 */
@Composable
private fun SumRow(
    row: PlanOperationRow.SumVO,
    isIncome: Boolean,
    locale: Locale2,
) {
    val separatorColor = ZenColor.SeparatorAndBorder.separator
    Divider(
        modifier = Modifier.padding(horizontal = 16.dp),
        thickness = 0.5f.dp,
        color = separatorColor,
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the "DELTA_RESIDUE" row shows the ellipsis icon. Other rows get a Spacer with the
        // same padding and 24 dp size, so titles line up across sum rows.
        if (row.id == "DELTA_RESIDUE") {
            Icon(
                painterResource(R.drawable.ic_ellipsis),
                contentDescription = null,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 14.dp)
                    .size(24.dp),
            )
        } else {
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 14.dp)
                    .size(24.dp),
            )
        }
        // weight(1f) makes the title take the remaining width, which pushes the sum to the row's
        // end.
        Text(
            text = row.title,
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .weight(1f),
            style = ZenTypography.RegularTextStyles.labelSmallStyle,
        )
        Text(
            text = row.sum.format(locale = locale),
            modifier = Modifier.wrapContentWidth(),
            color = when {
                // This follows the same rule as SectionTitle but keys on "DELTA_RESIDUE". Only
                // that row is blue for income or primary otherwise, and all other sums are muted.
                row.id != "DELTA_RESIDUE" -> MaterialTheme.colorScheme.onSurfaceVariant
                isIncome -> ZenColor.Accents.blue()
                else -> ZenColor.Text.primary
            },
            style = title,
        )
    }
}
