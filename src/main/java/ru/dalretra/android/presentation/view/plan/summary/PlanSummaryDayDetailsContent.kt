/*
 * Renders the details of one plan-summary day: a balance row, then either a dismissible free-money
 * hint or a thick divider, then titled sections of operation rows. DayDetailsContent is the entry
 * point and builds the other pieces in a single column, top to bottom. It holds no state of its
 * own, so the view state passed in decides everything shown. Each user action goes straight out
 * through the caller's callbacks. The overspending flag sets the balance colours and chooses which
 * hint text appears.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.budget.Instrument2 as Instrument
import amount.Amount
import ru.dalretra.android.presentation.view.plan.addPlanRow
import ru.dalretra.android.presentation.view.plan.factOperationItem
import ru.dalretra.android.presentation.view.plan.operationPlaceholderRow
import ru.dalretra.android.presentation.view.plan.plannedOperationItem
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.R
import ru.dalretra.mobile.domain.interactor.plan.calendar.PlannedOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.FactOperationVO
import ru.dalretra.mobile.domain.interactor.plan.summary.PlanOperationRow
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.current
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Draws a padded row: a small marker of two outlined circles, the caption in the middle and the
 * locale-formatted sum at the end. When overspending, the top circle, the joining line and the sum
 * turn orange and the bottom circle is dimmed. Otherwise the top is dimmed and the bottom uses the
 * icon colour.
 */
@Composable
private fun BalanceView(
    caption: String,
    sum: Amount<Instrument.Data>,
    isOverspending: Boolean,
    modifier: Modifier = Modifier,
    locale: Locale2 = Locale2.current(),
) {
    Row(
        modifier
            .padding(horizontal = 16.dp),
    ) {
        // The line is drawn in the top circle's colour, so it follows the same overspending
        // switch.
        val topCircleColor = if (isOverspending) ZenColor.Accents.orange() else ZenColor.Graphic.shadow
        val bottomCircleColor = if (isOverspending) ZenColor.Graphic.shadow else ZenColor.Graphic.icon
        Canvas(
            Modifier.Companion
                .padding(start = 8.dp, top = 12.dp)
                .width(8.dp)
                .height(20.dp)
        ) {
            // Two outlined circles joined by a vertical line
            val circleRadius = 3.dp.toPx()
            val circleStrokeWidth = 2.dp.toPx()
            // A stroke is centred on the circle's path, so its outer edge reaches radius plus half
            // the stroke. Moving each centre inward by half the stroke keeps the ring inside the
            // canvas. With a 3dp radius and 2dp stroke, the top centre sits at 4dp, so the outer
            // edge lands exactly at 0.
            val circleCenterOffset = circleStrokeWidth / 2

            val topCenter = Offset(center.x, circleRadius + circleCenterOffset)
            // Mirrors the top circle: in the 20dp-high canvas the bottom centre sits at 20 − 3 − 1
            // = 16dp.
            val bottomCenter = Offset(center.x, size.height - circleRadius - circleCenterOffset)
            // The line runs from the bottom of the top circle to the top of the bottom circle, in
            // dp from 7 to 13, so it only fills the gap between the rings. It is drawn first, so
            // the circles paint over its ends.
            drawLine(
                color = topCircleColor,
                start = Offset(
                    x = topCenter.x,
                    y = topCenter.y + circleRadius
                ),
                end = Offset(
                    x = bottomCenter.x,
                    y = bottomCenter.y - circleRadius
                ),
                strokeWidth = circleStrokeWidth,
            )
            drawCircle(
                color = topCircleColor,
                radius = circleRadius,
                center = topCenter,
                style = Stroke(width = circleStrokeWidth),
            )
            drawCircle(
                color = bottomCircleColor,
                radius = circleRadius,
                center = bottomCenter,
                style = Stroke(width = circleStrokeWidth),
            )
        }
        // weight(1f) gives the caption all the width left over, which pushes the sum to the row's
        // end.
        Text(
            text = caption,
            Modifier.Companion
                .fillMaxWidth()
                .weight(1f)
                .padding(start = 20.dp, top = 12.dp, bottom = 12.dp),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmallStyle,
        )
        Text(
            text = sum.format(locale = locale),
            Modifier.Companion.padding(start = 16.dp, top = 11.dp),
            color = if (isOverspending) ZenColor.Accents.orange() else ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.bodySmallStyle,
        )
    }
}

/**
 * Builds the day's detail column from the view state and passes clicks through as callbacks.
 * Planned and fact rows report the row that was tapped; placeholder and divider rows both trigger
 * onAddPlanClick.
 */
@Composable
fun DayDetailsContent(
    content: PlanSummaryViewState.Content.DayDetails?,
    locale: Locale2 = Locale2.current(),
    onPlanOperationClick: (PlanOperationRow) -> Unit,
    onFactOperationClick: (PlanOperationRow) -> Unit,
    onAddPlanClick: () -> Unit,
    onCloseFreeMoneyBlockClick: () -> Unit,
    onDayBalanceClick: () -> Unit,
) {
    // With no day-details content, nothing is drawn at all.
    content ?: return
    Column(
        Modifier.Companion
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.Companion.height(15.dp))
        // The whole full-width balance row is the tap target for onDayBalanceClick.
        BalanceView(
            caption = content.balanceTitle,
            sum = content.balance,
            isOverspending = content.isOverspending,
            modifier = Modifier.Companion
                .fillMaxWidth()
                .clickable(onClick = onDayBalanceClick),
            locale = locale
        )
        Spacer(Modifier.Companion.height(16.dp))
        // Exactly one of the two is shown: the info block while the state asks for it, otherwise a
        // 10dp divider in the same place.
        if (content.showFreeMoneyInfoBlock) {
            FreeMoneyInfoBlock(
                isOverspending = content.isOverspending,
                onCloseClick = onCloseFreeMoneyBlockClick,
            )
        } else {
            Divider(
                thickness = 10.dp,
                color = ZenColor.SeparatorAndBorder.divider,
            )
        }
        // Sections appear in the order given, each a header followed by its rows.
        content.operations.forEach { section ->
            SectionHeader(section.title)
            // Each row is matched on its runtime type. A PlanOperationRow.Divider is drawn with
            // addPlanRow, and any row type not listed is silently skipped.
            section.rows.forEach { row ->
                when (row) {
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

                    is PlanOperationRow.Placeholder -> operationPlaceholderRow(
                        row = row,
                        onAddLinkClick = onAddPlanClick,
                    )

                    is PlanOperationRow.Divider -> addPlanRow(onAddPlanClick)

                    else -> {}
                }
            }
        }
    }
}

/**
 * A rounded, tinted card holding the hint text with a small close icon in its top-right corner.
 * Tapping the icon calls onCloseClick, and any hiding is left to the caller's state.
 */
@Composable
private fun FreeMoneyInfoBlock(
    isOverspending: Boolean,
    onCloseClick: () -> Unit
) {
    // The overspending text is a single plain string with no styling.
    val text = if (isOverspending) {
        buildAnnotatedString {
            append(stringResource(R.string.planSummary_freeMoneyInfoBlockFreeNegative))
        }
    } else {
        val bold = stringResource(R.string.planSummary_freeMoneyInfoBlockFreeBold)
        // The bold phrase is passed as the format argument, so it appears inside the full
        // sentence. Its first occurrence is then located so only that span is made bold.
        val full = stringResource(R.string.planSummary_freeMoneyInfoBlockFree, bold)
        val start = full.indexOf(bold)
        buildAnnotatedString {
            append(full)
            addStyle(
                style = SpanStyle(fontWeight = FontWeight.Bold),
                start = start,
                end = start + bold.length,
            )
        }
    }
    // A Box lets the close icon sit on top of the text, aligned to the card's top-end corner
    // independently of the text padding.
    Box(
        Modifier.Companion
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .background(
                color = ZenColor.Background.secondary,
                shape = RoundedCornerShape(4.dp),
            ),
    ) {
        Text(
            text = text,
            Modifier.Companion
                .padding(horizontal = 24.dp, vertical = 16.dp),
            color = ZenColor.Text.secondary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle,
        )
        // clickable comes after size, so the touch area is the 18dp icon itself, not the
        // surrounding 4dp padding.
        Icon(
            painter = painterResource(R.drawable.ic_close_white_24dp),
            contentDescription = stringResource(R.string.close),
            modifier = Modifier.Companion
                .align(Alignment.TopEnd)
                .padding(top = 4.dp, end = 4.dp)
                .size(18.dp)
                .clickable(onClick = onCloseClick),
            tint = ZenColor.Icons.iconAccent,
        )
    }
}

/**
 * Full-width section title with 16dp padding on every side, drawn above that section's rows.
 */
@Composable
private fun SectionHeader(caption: String) {
    Text(
        text = caption,
        Modifier.Companion
            .fillMaxWidth()
            .padding(16.dp),
        color = ZenColor.Text.primary,
        style = ZenTypography.RegularTextStyles.bodyLargeStyle,
    )
}
