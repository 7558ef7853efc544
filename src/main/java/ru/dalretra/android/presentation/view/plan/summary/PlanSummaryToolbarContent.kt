/*
 * Toolbar row content showing a calendar icon followed by plannedCount as text.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenTypography

    internal class PlanSummaryScreenPlanSummaryToolbarClosure1x1(
        private val plannedCount: Int,
    ) : @Composable (RowScope) -> Unit {
        @Composable
        override fun invoke(
            rowScope: RowScope,
        ) {
            // The icon is 20 dp with 2 dp start and 1 dp top padding, and a 4 dp spacer separates
            // it from the count; contentDescription gives screen readers a label.
            Icon(
                painter = painterResource(R.drawable.ic_calendar_dots),
                contentDescription = "calendar",
                modifier = Modifier.padding(start = 2.dp, top = 1.dp).size(20.dp),
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The count is printed as is: 3 shows "3", and 0 or a negative value is shown too, not
            // hidden.
            Text(
                text = plannedCount.toString(),
                modifier = Modifier.wrapContentWidth(),
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
            )
        }
    }
