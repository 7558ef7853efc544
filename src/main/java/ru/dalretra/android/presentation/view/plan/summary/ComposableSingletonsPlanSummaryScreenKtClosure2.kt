/*
 * Supplies the reset-date icon as a singleton object that can be used directly as a no-argument
 * composable slot.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

/** Icon for resetting the selected date. */
internal object ComposableSingletonsPlanSummaryScreenKtClosure2 : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No tint is given, so Icon falls back to its default tint, the current content color.
        Icon(
            painter = painterResource(R.drawable.ic_close_white_24dp),
            contentDescription = stringResource(R.string.planSummary_resetDate),
        )
    }
}
