package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Two equal-weight columns split the row in half, incomes on the start side and outcomes on the
 * end side, each with a label above its value.
 */
@Composable
private fun DayChartHeader(income: String, outcome: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(start = 16.dp, end = 16.dp)
    ) {
        // weight(1f) on both columns gives each half the width whatever the length of the amounts;
        // fillMaxWidth alone would let the first column take the whole row.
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

/**
 * The previous/next buttons only forward clicks; the shown period title is not changed here by a
 * click.
 */
@Composable
private fun DayPeriod(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    isRtl: Boolean,
    onNextClick: () -> Unit,
    onPreviousClick: () -> Unit,
) {
    // Initialised once from the header; after that it changes only through the effect below, so
    // the text keeps its last value while no day is selected.
    var periodTitle by remember { mutableStateOf(header.periodTitle) }
    // The shown title follows the header only while a day is selected
    LaunchedEffect(isDaySelected, header.periodTitle) {
        // The inequality check skips a redundant state write when the effect restarts with the
        // title already in sync.
        if (isDaySelected && periodTitle != header.periodTitle) {
            periodTitle = header.periodTitle
        }
    }
    // SpaceBetween pins the arrows to the row edges and centres the title between them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(top = 8.dp, bottom = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Sized to 24dp with its own padding, so the button is smaller than the default IconButton
        // touch target.
        IconButton(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .size(24.dp),
            onClick = onPreviousClick
        ) {
            // One arrow drawable serves both buttons by rotation: here it is turned 90° (−90° in
            // RTL), and the next button uses the opposite angle, so each arrow points toward the
            // side it moves to.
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
