package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.mobile.presentation.presenter.plan.summary.PlanSummaryViewState

/**
 * Top bar for the plan summary. Tapping the planned-count chip calls onCalendarClick, and the gear
 * icon calls onSettingsClick. Both buttons are always enabled.
 */
@Composable
private fun PlanSummaryToolbar(
    title: String,
    plannedCount: Int,
    onCalendarClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    // The corner radius of 16.dp is half the 32.dp chip height, so the chip's ends are fully
    // rounded. Changing the height without the radius loses that pill shape. The planned-count
    // chip comes first, then a 2.dp gap, then the settings icon.
    ZenTopAppBar(
        title = title,
        colors = ZenTopAppBarDefaults.colors(),
        actions = {
            // Outlined chip showing the planned count
            Button(
                onClick = onCalendarClick,
                modifier = Modifier
                    .wrapContentWidth()
                    .height(32.dp),
                enabled = true,
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ZenColor.Background.button,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ),
                border = BorderStroke(1.dp, ZenColor.Background.buttonBorder),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp),
                content = PlanSummaryScreenPlanSummaryToolbarClosure1x1(plannedCount)
            )
            Spacer(modifier = Modifier.width(2.dp))
            IconButton(onClick = onSettingsClick, enabled = true) {
                // A null contentDescription means accessibility services announce no label for
                // this icon. The button has no other text to describe it.
                Icon(
                    imageVector = Icons.Outlined.Settings,
                    contentDescription = null
                )
            }
        }
    )
}

@Composable
private fun SummaryPeriodHeader(
    header: PlanSummaryViewState.Header,
    isDaySelected: Boolean,
    onModeSwitch: (Boolean) -> Unit,
    onBackArrowClick: () -> Unit,
    onForwardArrowClick: () -> Unit,
) {
    // With SpaceBetween, the mode switcher sits at the start and period navigation at the end,
    // inside 16.dp padding on every side.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        SummaryModeSwitcher(header, onModeSwitch)
        // Only the navigation receives isDaySelected. The switcher gets the header and the
        // callback alone.
        SummaryPeriodNavigation(header, isDaySelected, onBackArrowClick, onForwardArrowClick)
    }
}
