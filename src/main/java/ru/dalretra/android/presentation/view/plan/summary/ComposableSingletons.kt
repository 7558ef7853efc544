package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.o
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.bodySmallSecondary

/**
 * Holder for Compose lambda singletons of the plan summary feature.
 */
object ComposableSingletons {
    /**
     * Lambda singletons used by the plan summary content. Nested so that its
     * class is `ComposableSingletons$PlanSummaryContentKt`.
     */
    object PlanSummaryContentKt {
        /** Close icon. */
        var `lambda-1`: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_cross),
                contentDescription = stringResource(R.string.close),
                modifier = Modifier.o(18.dp),
                tint = ZenColor.sheet,
            )
        }

        /** Label of the "connect bank" text button. */
        var `lambda-2`: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.planSummary_connectBankButton),
                style = bodySmallSecondary,
            )
        }

        /** Another close icon. */
        var `lambda-3`: @Composable () -> Unit = {
            Icon(
                painter = painterResource(R.drawable.ic_cross),
                contentDescription = stringResource(R.string.close),
                modifier = Modifier.o(18.dp),
                tint = ZenColor.sheet,
            )
        }
    }
}
