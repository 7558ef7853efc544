package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

@Composable
private fun ModeSwitch(
    header: PlanSummaryViewState.Header,
    onClick: (PlanSummaryViewState.HeaderMode) -> Unit
) {
    // The clip uses the same 16dp corner radius as the border so the click ripple stays inside the
    // drawn outline; changing one radius without the other makes them mismatch.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .wrapContentWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, ZenColor.SeparatorAndBorder.focusBorder, RoundedCornerShape(16.dp))
            .clickable {
                // Tapping anywhere in the pill toggles between the two modes; any mode other than
                // EXPENSES, including INCOMES, switches to EXPENSES.
                onClick(
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        PlanSummaryViewState.HeaderMode.INCOMES
                    } else {
                        PlanSummaryViewState.HeaderMode.EXPENSES
                    }
                )
            }
    ) {
        // Left dot is filled only in INCOMES mode; otherwise it shows just a muted outline with a
        // transparent fill.
        Box(
            modifier = Modifier
                .padding(start = 12.dp, top = 10.dp, bottom = 10.dp)
                .size(12.dp)
                .border(
                    1.dp,
                    if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                        ZenColor.Graphic.shadow
                    } else {
                        ZenColor.Graphic.iconMuted
                    },
                    CircleShape
                )
                .background(
                    if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                        ZenColor.Graphic.shadow
                    } else {
                        Color.Transparent
                    },
                    CircleShape
                )
        )
        // Right dot is filled only in EXPENSES mode; in any other mode it has an accent outline
        // and a transparent fill, so exactly one dot looks filled when the mode is one of the two.
        Box(
            modifier = Modifier
                .padding(start = 6.dp, top = 10.dp, bottom = 10.dp)
                .size(12.dp)
                .border(
                    1.dp,
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        ZenColor.Graphic.icon
                    } else {
                        ZenColor.Graphic.iconAccent
                    },
                    CircleShape
                )
                .background(
                    if (header.mode == PlanSummaryViewState.HeaderMode.EXPENSES) {
                        ZenColor.Graphic.icon
                    } else {
                        Color.Transparent
                    },
                    CircleShape
                )
        )
        // The label follows the mode: INCOMES shows the incomes title, every other mode falls back
        // to the outcomes title.
        Text(
            text = if (header.mode == PlanSummaryViewState.HeaderMode.INCOMES) {
                stringResource(R.string.planSummary_incomes)
            } else {
                stringResource(R.string.planSummary_outcomesTitle)
            },
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle.copy(lineHeight = 16.sp),
            modifier = Modifier
                .padding(start = 8.dp, end = 12.dp)
        )
    }
}

@Composable
private fun OpeningBalanceHelp(
    onOpeningBalanceSwitched: (Boolean) -> Unit
) {
    // Local UI state starts on every time this composable enters composition; it is not read from
    // the caller, so the switch can disagree with the stored setting until the user toggles it.
    var enabled by remember { mutableStateOf(true) }
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.padding(horizontal = 24.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_opening_balance),
                contentDescription = null,
                tint = ZenColor.Icons.icon
            )
            // weight(1f) lets the title take the space left after the icon and wrap instead of
            // pushing the icon out.
            Text(
                text = stringResource(R.string.planSummary_openingBalance),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.bodySmallStyle,
                modifier = Modifier
                    .padding(start = 16.dp)
                    .fillMaxWidth()
                    .weight(1f)
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.planSummary_openingBalanceDescription),
            color = ZenColor.Text.secondary,
            style = ZenTypography.RegularTextStyles.labelLargeStyle
        )
        Spacer(modifier = Modifier.height(16.dp))
        Divider(thickness = 0.5.dp, color = ZenColor.SeparatorAndBorder.divider)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The text takes the remaining width so the switch always sits at the right edge.
            Text(
                text = stringResource(R.string.planSettings_openingBalanceEnabled),
                color = ZenColor.Text.primary,
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
                modifier = Modifier
                    .padding(top = 16.dp, end = 8.dp, bottom = 16.dp)
                    .fillMaxWidth()
                    .weight(1f)
            )
            // The callback always gets the negation of the new checked value (turning the switch
            // on reports false), and the local state is updated after it; a caller expecting the
            // plain checked value will see the opposite.
            Switch(
                checked = enabled,
                onCheckedChange = {
                    // The callback receives the inverse of the new switch state
                    onOpeningBalanceSwitched(!it)
                    enabled = it
                }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}
