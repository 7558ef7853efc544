/*
 * Lays out the reset-date button content as an icon, an 8 dp gap and a label. It is a singleton
 * object that takes RowScope, so it fits a row content slot.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenTypography

/** Content of the reset date button. */
internal object ComposableSingletonsPlanSummaryScreenKtClosure4 : @Composable (RowScope) -> Unit {
    /**
     * The children are placed into the caller's row in call order: icon, spacer, then text.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        // A null description marks the icon as decorative, because the label beside it already
        // names the action.
        Icon(
            painter = painterResource(R.drawable.ic_close_white_24dp),
            contentDescription = null,
        )
        // It uses width rather than size, so the spacer only separates the items horizontally and
        // adds no height to the row.
        Spacer(Modifier.width(8.dp))
        // The label uses the same string as the reset-date icon's content description, so both
        // name the action identically.
        Text(
            text = stringResource(R.string.planSummary_resetDate),
            style = ZenTypography.RegularTextStyles.subtitleStyle,
        )
    }
}
