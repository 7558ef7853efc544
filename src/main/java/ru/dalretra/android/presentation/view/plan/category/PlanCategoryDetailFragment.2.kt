package ru.dalretra.android.presentation.view.plan.category

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography

/**
 * Sheet body for the add menu; only the add-payment item is built, so planCanBeFinished,
 * onAddBudgetClick and onFinishPlanClick are never read here.
 */
@Composable
private fun ColumnScope.AddMenu(
    planCanBeFinished: Boolean,
    dismiss: () -> Unit,
    onAddOperationClick: () -> Unit,
    onAddBudgetClick: () -> Unit,
    onFinishPlanClick: () -> Unit
) {
    Spacer(Modifier.height(16.dp))
    MenuItem(
        iconId = R.drawable.ic_cal_today,
        title = stringResource(R.string.planCategoryDetails_addPayment),
        onClick = {
            dismiss()
            onAddOperationClick()
        }
    )
    Spacer(Modifier.height(16.dp))
}

@Composable
private fun MenuItem(
    @DrawableRes iconId: Int,
    title: String,
    onClick: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(iconId),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 12.dp)
                .size(24.dp),
            tint = ZenColor.Icons.icon,
        )
        Text(
            text = title,
            modifier = Modifier
                .padding(start = 24.dp, top = 14.dp, bottom = 14.dp)
                .fillMaxWidth()
                .weight(1f),
            color = ZenColor.Text.primary,
            style = ZenTypography.RegularTextStyles.labelSmall
        )
    }
}
