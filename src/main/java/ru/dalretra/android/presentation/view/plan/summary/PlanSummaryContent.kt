/*
 * Renders the body of the plan summary screen in Jetpack Compose from a PlanSummaryViewState
 * summary. SummaryContent walks each budget section, draws its header, and then hands each row
 * variant to its own private composable. No composable here holds state: each one only forwards
 * taps to the lambdas SummaryContent receives, so the caller owns everything, including which
 * sections are expanded. A budget row picks its layout from its icon kind and from whether it has
 * chart data, and most money values are formatted with the locale passed down from the top.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import amount.Amount
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodySmallSecondary
import ru.dalretra.android.presentation.view.theme.caption
import ru.dalretra.android.presentation.view.theme.captionLight
import ru.dalretra.android.presentation.view.theme.subtitle
import ru.dalretra.android.presentation.view.theme.title
import ru.dalretra.android.presentation.view.theme.DefaultButton14
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanSummaryRow
import ru.dalretra.mobile.platform.Locale2 as Locale
import ru.dalretra.mobile.platform.current
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Builds the whole list in one non-lazy Column, so every section and row is composed at once.
 * Income versus expense is taken from the section header and passed down to each budget row.
 */
@Composable
fun SummaryContent(
    content: PlanSummaryViewState.Content.Summary?,
    locale: Locale,
    onSectionHeaderClick: (PlanSummaryViewState.SectionHeader) -> Unit,
    onCategoryRowClick: (PlanSummaryRow) -> Unit,
    onAddToSectionClick: (PlanSummaryViewState.SectionHeader?) -> Unit,
    onChartLegendCloseClick: () -> Unit,
    onConnectClick: () -> Unit,
    onBankConnectionCloseClick: () -> Unit,
    onBalanceLeftoverClick: () -> Unit,
    onUnplannedRowClick: (isIncome: Boolean) -> Unit,
    onOpeningBalanceClick: () -> Unit
) {
    // A null summary draws nothing at all; there is no placeholder or empty layout.
    content ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // the divider is drawn above every section header except the first one
        var showDivider = false
        // Sections are drawn in list order, and each header is drawn before that section's rows.
        content.budget.forEach { section ->
            SectionHeader(section.header, showDivider, locale, onSectionHeaderClick)
            // The flag is set only after a section that has a real header, so headerless sections
            // at the start do not count. For sections [no header, A, B], A is drawn without a
            // divider and B with one.
            if (section.header != null) {
                showDivider = true
            }
            // A section without a header is treated as expense, so its unplanned rows use the
            // expense subtitle and report false to the unplanned callback.
            val isIncome = section.header?.isIncome == true
            // Every row variant is matched by type, and any variant not listed below renders
            // nothing.
            section.rows.forEach { item ->
                when (item) {
                    is PlanSummaryViewState.PlanSummarySection.Row.BudgetRow -> {
                        // One click handler per row, routed by icon kind. Opening-balance and
                        // unplanned rows go to their own callbacks instead of the category
                        // callback.
                        BudgetRow(
                            row = item.data,
                            isIncome = isIncome,
                            locale = locale,
                            onClick = {
                                when (item.data.icon) {
                                    PlanSummaryRow.Icon.OpeningBalance -> onOpeningBalanceClick()
                                    // The section's income flag is forwarded so the handler can
                                    // tell unplanned income from unplanned expenses.
                                    PlanSummaryRow.Icon.Unplanned -> onUnplannedRowClick(isIncome)
                                    else -> onCategoryRowClick(item.data)
                                }
                            },
                        )
                    }

                    is PlanSummaryViewState.PlanSummarySection.Row.AddButton -> {
                        // The section header is passed as it is, so the add callback can receive
                        // null for a headerless section.
                        AddButtonRow(item) { onAddToSectionClick(section.header) }
                    }

                    is PlanSummaryViewState.PlanSummarySection.Row.Description -> {
                        DescriptionRow(item)
                    }

                    is PlanSummaryViewState.PlanSummarySection.Row.Spacer -> {
                        // The Spacer row variant is what shows the dismissible chart legend card.
                        ChartLegendRow(onChartLegendCloseClick)
                    }

                    is PlanSummaryViewState.PlanSummarySection.Row.Divider -> {
                        // The Divider row variant is what shows the bank connection card.
                        BankConnectionRow(onConnectClick, onBankConnectionCloseClick)
                    }

                    is PlanSummaryViewState.PlanSummarySection.Row.BalanceLeftover -> {
                        BalanceLeftoverRow(item, onBalanceLeftoverClick)
                    }

                    else -> {
                    }
                }
            }
            // Empty sections get no trailing gap. Headerless sections end with 24dp and sections
            // with a header end with 16dp.
            if (section.rows.isNotEmpty()) {
                if (section.header == null) {
                    Spacer(Modifier.height(24.dp))
                } else {
                    Spacer(Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * Draws one section header, or a plain gap when the header is null. Tapping the header sends the
 * header itself back to the caller.
 */
@Composable
private fun SectionHeader(
    header: PlanSummaryViewState.SectionHeader?,
    showDivider: Boolean,
    locale: Locale,
    onSectionHeaderClick: (PlanSummaryViewState.SectionHeader) -> Unit
) {
    // A null header takes 16dp of height and never draws a divider, whatever showDivider says.
    if (header == null) {
        Spacer(Modifier.height(16.dp))
        return
    }
    if (showDivider) {
        // The 0.5dp divider is drawn outside the clickable Row, so it is not part of the tap area.
        Divider(thickness = 0.5.dp, color = ZenColor.SeparatorAndBorder.separator)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSectionHeaderClick(header) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uneven vertical padding (15dp top, 17dp bottom) sets the header height around the title
        // text.
        Text(
            text = header.title,
            modifier = Modifier
                .wrapContentWidth()
                .padding(
                    start = 16.dp,
                    top = 15.dp,
                    end = 4.dp,
                    bottom = 17.dp,
                ),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.bodyLargeStyle,
        )
        // The arrow turns 180 degrees when the section is expanded. Size 18dp with 5dp padding on
        // every side leaves an 8dp area for the glyph.
        Icon(
            modifier = Modifier
                .size(18.dp)
                .padding(5.dp)
                .rotate(if (header.isExpanded) 180f else 0f),
            tint = ZenColor.Icons.icon,
            painter = painterResource(R.drawable.ic_expand_arrow),
            contentDescription = null,
        )
        // The weighted spacer takes all the width that is left, which pushes the total to the
        // right edge.
        Spacer(
            modifier = Modifier.fillMaxWidth().weight(1f)
        )
        // The section total uses the success color for income sections and the accent color for
        // expense sections.
        Text(
            text = header.total.format(locale = locale),
            modifier = Modifier
                .wrapContentWidth()
                .padding(end = 16.dp),
            color = if (header.isIncome) {
                ZenColor.success
            } else {
                ZenColor.accent
            },
            style = ZenTypography.RegularTextStyles.bodySmallStyle,
        )
    }
}

/**
 * Draws one budget line: a leading icon, a title with its residue, and then a subtitle, a chart
 * with a caption, or a plain caption. The locale defaults to the current one, so the row can be
 * used outside SummaryContent.
 */
@Composable
fun BudgetRow(
    row: PlanSummaryRow,
    isIncome: Boolean,
    locale: Locale = Locale.current(),
    onClick: () -> Unit,
) {
    // Rows without a chart get 16dp top and 20dp bottom padding. Rows with a chart get 12dp top
    // and only 5dp bottom, because the chart and its caption fill the lower part.
    val contentPadding = if (row.chart == null) {
        PaddingValues(
            start = 16.dp,
            top = 16.dp,
            end = 16.dp,
            bottom = 20.dp
        )
    } else {
        PaddingValues(
            start = 16.dp,
            top = 12.dp,
            end = 16.dp,
            bottom = 5.dp
        )
    }
    // clickable comes before padding, so the padded margin is also part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable(onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // For child categories the icon slot is an empty 24dp box, so their content lines up with
        // the parent rows.
        BudgetRowIcon(row.icon)
        Spacer(Modifier.width(16.dp))
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f).wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().wrapContentHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Child categories show a child tag glyph in front of the title, inside the text
                // column.
                if (row.icon == PlanSummaryRow.Icon.ChildCategory) {
                    Icon(
                        modifier = Modifier.padding(end = 12.dp),
                        painter = painterResource(R.drawable.ic_child_tag),
                        contentDescription = null,
                        tint = ZenColor.Icons.icon,
                    )
                }
                // The title takes all the width left over, which keeps the residue pinned to the
                // right end.
                Text(
                    text = row.title,
                    style = title,
                    modifier = Modifier.fillMaxWidth().weight(1f)
                )
                // The residue is orange only when the chart has an excessValue above zero and the
                // chart is marked as not income. In every other case it is accent; a missing chart
                // counts as zero excess. For example, excess 1.5 on an expense chart gives orange,
                // and the same excess on an income chart gives accent.
                Text(
                    text = row.residue.format(locale = locale),
                    color = when {
                        (row.chart?.excessValue ?: 0.0f) > 0 -> {
                            if (row.chart?.isIncome == false) {
                                ZenColor.Accents.orange()
                            } else {
                                ZenColor.accent
                            }
                        }

                        else -> ZenColor.accent
                    },
                    style = title,
                )
            }
            // Only opening-balance and unplanned rows get a fixed subtitle. Unplanned rows pick
            // the income or expense text from the section's flag, not from the row.
            val subtitule = when (row.icon) {
                PlanSummaryRow.Icon.OpeningBalance -> stringResource(R.string.planSummary_balanceBeginningMonth)
                PlanSummaryRow.Icon.Unplanned -> {
                    if (isIncome)
                        stringResource(R.string.planSummary_unplannedCellIncomes)
                    else
                        stringResource(R.string.planSummary_unplannedCellExpenses)
                }

                else -> null
            }
            // A row with a subtitle shows only that subtitle. Its chart and caption are skipped
            // even if chart data is present.
            if (subtitule != null) {
                CellSubtitle(subtitule)
            } else {
                if (row.chart != null) {
                    // The chart is checked to be non-null on the line above. The caption drawn
                    // under the chart holds the plan or forecast amount.
                    BudgetRowChart(row.chart!!, locale)
                    ChartCaption(row, locale)
                } else {
                    // Rows without a chart fall back to a caption that may render nothing.
                    RowCaption(row, locale)
                }
            }
        }
    }
}

/**
 * Chooses the 24dp leading image for a budget row from its icon kind. Unknown kinds fall back to
 * the uncategorized image.
 */
@Composable
fun BudgetRowIcon(
    icon: PlanSummaryRow.Icon,
) {
    // Child categories leave a blank slot of the same size, so their text is indented like the
    // other rows.
    if (icon == PlanSummaryRow.Icon.ChildCategory) {
        Spacer(modifier = Modifier.size(24.dp))
    } else {
        // Every painter chosen below is then tinted with the single icon color by colorFilter, so
        // the source colors of the drawables do not show.
        Image(
            painter = when (icon) {
                is PlanSummaryRow.Icon.Unplanned -> painterResource(R.drawable.ic_ellipsis)
                is PlanSummaryRow.Icon.OpeningBalance -> painterResource(R.drawable.ic_opening_balance)
                is PlanSummaryRow.Icon.Savings -> painterResource(R.drawable.ic_money_bag)
                is PlanSummaryRow.Icon.Loans -> painterResource(R.drawable.ic_bank_percent)
                is PlanSummaryRow.Icon.Transfer -> painterResource(R.drawable.ic_transfer_plans)
                is PlanSummaryRow.Icon.Debt -> {
                    // Debt rows carry their own direction: income debts use the income timeline
                    // image and the others use the outcome image.
                    if (icon.isIncome) {
                        painterResource(R.drawable.income_timeline)
                    } else {
                        painterResource(R.drawable.outcome_timeline)
                    }
                }

                is PlanSummaryRow.Icon.Category -> {
                    // The color is the theme icon color with alpha forced to 1 and converted to an
                    // ARGB int.
                    getTagIcon(
                        icon = icon,
                        width = 20f,
                        color = ZenColor.Icons.icon.copy(alpha = 1f).toArgb(),
                        height = 0f
                    )
                }

                else -> painterResource(R.drawable.ic_uncategorized)
            },
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            contentScale = ContentScale.FillHeight,
            colorFilter = ColorFilter.tint(ZenColor.Icons.icon),
        )
    }
}

/**
 * Draws the fixed subtitle used by opening-balance and unplanned rows, with 1dp top spacing.
 */
@Composable
private fun CellSubtitle(text: String) {
    Text(
        modifier = Modifier.padding(top = 1.dp),
        text = text,
        style = caption,
    )
}

/**
 * Draws the line under a row's chart: an optional payments warning on the left and a plan or
 * forecast label on the right.
 */
@Composable
private fun ChartCaption(
    row: PlanSummaryRow,
    locale: Locale,
) {
    // SpaceBetween, together with the weighted left slot, keeps the right label against the end
    // edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The warning needs all three conditions: an expense row, a payments sum above zero, and
        // too little money for the payments. Otherwise a weighted spacer holds the left slot.
        if (!row.isIncome && row.paymentsSum.sign > 0 && row.isNotEnoughForPayments) {
            PaymentsWarning(row.paymentsSum, locale, Modifier.weight(1f))
        } else {
            Spacer(Modifier.weight(1f))
        }
        // A null chart, or one not marked as forecast, shows the plan label.
        val isForecast = row.chart?.isForecast
        if (isForecast == true) {
            ForecastLabel(row.plan, locale)
        } else {
            PlanLabel(row.plan, locale)
        }
    }
}

/**
 * Draws one legend line: a 24dp canvas with a short line sample, followed by its label.
 */
@Composable
private fun ChartLegendLineRow(
    color: Color,
    isPlan: Boolean,
    title: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(
            modifier = Modifier
                .padding(
                    horizontal = 12.dp,
                    vertical = 4.dp,
                )
                .size(24.dp)
        ) {
            // The sample runs from 3dp to 21dp across the 24dp canvas, which gives an 18dp line at
            // mid-height.
            val startOffset = Offset(
                x = 3.dp.toPx(),
                y = center.y
            )
            val endOffset = Offset(
                x = 21.dp.toPx(),
                y = center.y
            )
            // Plan lines are 1.5dp wide with butt caps and the path effect from planPathEffect.
            // Actual lines are 2dp wide with round caps and no path effect.
            drawLine(
                color = color,
                start = startOffset,
                end = endOffset,
                strokeWidth = if (isPlan) {
                    1.5.dp.toPx()
                } else {
                    2.dp.toPx()
                },
                cap = if (isPlan) {
                    StrokeCap.Butt
                } else {
                    StrokeCap.Round
                },
                pathEffect = if (isPlan) {
                    planPathEffect(1.5.dp, 1.5.dp)
                } else {
                    null
                }
            )
        }
        Text(
            text = title,
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle,
        )
    }
}

/**
 * Draws the chart legend card: a title with a close icon, four sample lines, and a close button at
 * the bottom.
 */
@Composable
private fun ChartLegendRow(
    onChartLegendCloseClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .border(
                width = 1.dp,
                color = ZenColor.SeparatorAndBorder.separator,
                shape = RoundedCornerShape(12.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The Row is top-aligned, so the close icon stays at the top corner even when the title
        // wraps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.planSummary_chartLegendTitle),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .wrapContentHeight()
                    .padding(start = 16.dp, top = 24.dp, end = 10.dp, bottom = 12.dp),
                style = subtitle,
            )
            // The close icon and the bottom button both call the same callback.
            IconButton(
                onClick = onChartLegendCloseClick,
                modifier = Modifier
                    .padding(top = 6.dp, end = 6.dp)
                    .size(30.dp),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    tint = ZenColor.Icons.icon,
                )
            }
        }
        // The four entries cover actual and planned lines for income (success color) and expense
        // (accent color), the same colors the section totals use.
        ChartLegendLineRow(
            color = ZenColor.success,
            isPlan = false,
            title = stringResource(R.string.planSummary_chartFactIncomeLineDescription)
        )
        ChartLegendLineRow(
            color = ZenColor.accent,
            isPlan = false,
            title = stringResource(R.string.planSummary_chartFactExpenseLineDescription)
        )
        ChartLegendLineRow(
            color = ZenColor.success,
            isPlan = true,
            title = stringResource(R.string.planSummary_chartPlanIncomeLineDescription)
        )
        ChartLegendLineRow(
            color = ZenColor.accent,
            isPlan = true,
            title = stringResource(R.string.planSummary_chartPlanExpenseLineDescription)
        )
        DefaultButton14(
            modifier = Modifier.padding(
                start = 20.dp,
                top = 20.dp,
                end = 17.dp,
                bottom = 24.dp
            ).wrapContentWidth(),
            title = stringResource(R.string.planSummary_chartLegendCloseButton),
            onClick = onChartLegendCloseClick,
        )
    }
}

/**
 * Draws the bank connection card with a connect button and a close icon. Each one only forwards
 * its own callback.
 */
@Composable
private fun BankConnectionRow(
    onConnectClick: () -> Unit,
    onBankConnectionCloseClick: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .border(
                width = 1.dp,
                color = ZenColor.SeparatorAndBorder.separator,
                shape = RoundedCornerShape(12.dp)
            )
    ) {
        // The circle is 48dp, and the bank image inside it is padded by 6dp, so the image is drawn
        // at 36dp.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .size(48.dp)
                .clip(CircleShape)
                .background(ZenColor.secondary),
        ) {
            Image(
                painter = painterResource(R.drawable.ic_bank),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp)
                    .align(Alignment.Center)
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 20.dp, end = 4.dp, bottom = 14.dp)
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.planSummary_connectBankText),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
            )
            // The button is held at 30dp high with no horizontal content padding, so its width
            // follows the label text.
            OutlinedButton(
                onClick = onConnectClick,
                modifier = Modifier
                    .wrapContentSize()
                    .padding(top = 6.dp)
                    .height(30.dp),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 6.dp),
            ) {
                Text(
                    text = stringResource(R.string.planSummary_connectBankButton),
                )
            }
        }
        // The close icon button is sized down to 18dp and inset 12dp from the top and end edges.
        IconButton(
            onClick = onBankConnectionCloseClick,
            modifier = Modifier
                .padding(top = 12.dp, end = 12.dp)
                .size(18.dp),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
                tint = ZenColor.primary,
            )
        }
    }
}

/**
 * Draws the balance leftover card. isExceeded switches both the image (stop or thumbs up) and the
 * sum color (error or accent).
 */
@Composable
private fun BalanceLeftoverRow(
    row: PlanSummaryViewState.PlanSummarySection.Row.BalanceLeftover,
    onBalanceLeftoverClick: () -> Unit
) {
    // The modifiers run padding, then border, then clickable. The tap area is therefore the
    // bordered card only, not the 16dp side margins.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .border(
                width = 1.dp,
                color = ZenColor.SeparatorAndBorder.focusBorder,
                shape = RoundedCornerShape(12.dp)
            )
            .clickable(onClick = onBalanceLeftoverClick),
    ) {
        Image(
            painter = when {
                row.isExceeded -> painterResource(R.drawable.ic_stop)
                else -> painterResource(R.drawable.ic_thumbs_up)
            },
            contentDescription = null,
            modifier = Modifier
                .padding(start = 16.dp, top = 12.dp, bottom = 12.dp)
                .size(24.dp),
        )
        Text(
            text = row.title,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(start = 12.dp, end = 8.dp),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
        )
        // The sum is formatted without the locale argument, so the default of format applies here.
        Text(
            text = row.sum.format(),
            modifier = Modifier
                .padding(end = 12.dp),
            style = ZenTypography.RegularTextStyles.bodySmallStyle.copy(
                color = when {
                    row.isExceeded -> ZenColor.error
                    else -> ZenColor.accent
                }
            ),
        )
    }
}

/**
 * Draws a section's explanatory text in the secondary text color, with 16dp padding on all sides.
 */
@Composable
private fun DescriptionRow(
    row: PlanSummaryViewState.PlanSummarySection.Row.Description,
) {
    Text(
        text = row.title,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(
                horizontal = 16.dp,
                vertical = 16.dp,
            ),
        style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(
            color = ZenColor.Text.secondary,
            lineHeight = 16.sp
        ),
    )
}

/**
 * Draws an add row for a section. The tap area covers the full width of the row.
 */
@Composable
private fun AddButtonRow(
    row: PlanSummaryViewState.PlanSummarySection.Row.AddButton,
    onAddToSectionClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clickable(
                onClick = onAddToSectionClick
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Modifier order gives the icon 16dp side and 8dp vertical padding around a 24dp box, then
        // 3dp inner padding. The glyph is 18dp and the row is at least 40dp high.
        Icon(
            painter = painterResource(R.drawable.ic_add_plus),
            contentDescription = null,
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .size(24.dp)
                .padding(3.dp),
            tint = ZenColor.primary,
        )
        Text(
            text = row.title,
            modifier = Modifier
                .padding(start = 8.dp, end = 16.dp)
                .fillMaxWidth()
                .weight(1f)
                .wrapContentHeight(),
            style = bodySmallSecondary,
        )
    }
}

/**
 * Emits its image and two texts straight into the caller's Row, so in ChartCaption they sit in
 * line after the left slot.
 */
@Composable
private fun ForecastLabel(
    sum: Amount<*>,
    locale: Locale,
) {
    // The forecast image is 16dp, inset 4dp on the start, top and end sides.
    Image(
        painter = painterResource(R.drawable.ic_forecast),
        contentDescription = null,
        modifier = Modifier
            .padding(start = 4.dp, top = 4.dp, end = 4.dp)
            .size(16.dp),
    )
    // The forecast word is drawn in accent, with 2dp end padding before the amount.
    Text(
        text = stringResource(R.string.timeline_forecast),
        modifier = Modifier.padding(top = 2.dp, end = 2.dp),
        color = ZenColor.accent,
        style = caption,
    )
    // The forecast amount uses the same caption style as the plan label.
    Text(
        text = sum.format(locale = locale),
        modifier = Modifier.padding(top = 2.dp),
        style = caption,
    )
}

/**
 * Draws the orange payments warning. The caller's modifier is applied after the warning's own
 * padding and fill, which is how ChartCaption gives it the remaining weight.
 */
@Composable
private fun PaymentsWarning(
    sum: Amount<*>,
    locale: Locale,
    modifier: Modifier = Modifier
) {
    // The formatted amount fills the placeholder in the payments string resource.
    Text(
        text = stringResource(
            R.string.planSummaryDeltaCell_paymentsTo,
            sum.format(locale = locale),
        ),
        modifier = Modifier
            .padding(top = 2.dp)
            .fillMaxWidth()
            .then(modifier),
        color = ZenColor.Accents.orange(),
        style = captionLight,
    )
}

/**
 * Shows the plan amount inside the planSummaryDeltaCell_from string.
 */
@Composable
private fun PlanLabel(
    sum: Amount<*>,
    locale: Locale,
) {
    // The plan amount is formatted with the passed locale and set 2dp below the chart.
    Text(
        text = stringResource(
            R.string.planSummaryDeltaCell_from,
            sum.format(locale = locale),
        ),
        modifier = Modifier.padding(top = 2.dp),
        style = caption,
    )
}

/**
 * Draws the caption for a row without a chart. When neither branch matches, nothing is drawn.
 */
@Composable
private fun RowCaption(
    row: PlanSummaryRow,
    locale: Locale,
) {
    when {
        // Same warning rule as ChartCaption: an expense row, positive payments, and not enough
        // money for them. This branch is checked first, so it wins over the residue caption.
        !row.isIncome && row.paymentsSum.sign > 0 && row.isNotEnoughForPayments -> {
            PaymentsWarning(row.paymentsSum, locale)
        }

        // a transfer row is the one without a budget row
        row.budgetId == null && row.residue.sign > 0 -> {
            CellSubtitle(
                text = stringResource(
                    R.string.planSummary_transferResidue,
                    row.residue.format(locale = locale),
                ),
            )
        }
    }
}
