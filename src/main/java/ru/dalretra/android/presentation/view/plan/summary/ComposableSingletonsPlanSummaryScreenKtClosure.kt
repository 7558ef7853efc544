/*
 * Supplies a shared settings icon as an object that is itself a no-argument composable function,
 * so the object can be passed straight into any matching slot.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R

/** Settings icon of the plan summary screen. */
internal object ComposableSingletonsPlanSummaryScreenKtClosure : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The tint follows the theme's onSurface color, and the string resource gives
        // accessibility services a label.
        Icon(
            painter = painterResource(R.drawable.ic_settings_outline),
            contentDescription = stringResource(R.string.dashboard_settings),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
