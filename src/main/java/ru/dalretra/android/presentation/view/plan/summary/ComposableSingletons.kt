/*
 * Holds composable lambdas for the plan summary views as fields of nested objects, so each one is
 * created once and shared by every caller. PlanSummaryContentKt has three reassignable fields: two
 * identical 18 dp close icons tinted with ZenColor.sheet, and a button label in
 * bodySmallSecondary. PlanSummaryScreenKt has read-only fields. Four of them draw nothing, lambda5
 * shows OpeningBalanceHelp, and lambda6 wraps lambda5 in a themed Surface. The only link between
 * fields is that lambda6 reads lambda5.
 */
package ru.dalretra.android.presentation.view.plan.summary

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface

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
                modifier = Modifier.size(18.dp),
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
                modifier = Modifier.size(18.dp),
                tint = ZenColor.sheet,
            )
        }
    }

    /**
     * This object is internal, so only code in this module can see it, and its val fields cannot
     * be reassigned, unlike the var fields of PlanSummaryContentKt.
     */
    internal object PlanSummaryScreenKt {
        /**
         * This content is empty, so calling it emits no UI at all.
         */
        val lambda1: @Composable () -> Unit = {}

        val lambda2: @Composable () -> Unit = {}

        val lambda3: @Composable () -> Unit = {}

        /**
         * It takes RowScope as receiver, so it fits slots that expect row content, yet it emits
         * nothing.
         */
        val lambda4: @Composable RowScope.() -> Unit = {}

        /**
         * The trailing lambda passed to OpeningBalanceHelp is empty, so whatever that lambda
         * receives is ignored here.
         */
        val lambda5: @Composable () -> Unit = {
            OpeningBalanceHelp {}
        }

        /**
         * The Surface takes its surface and onSurface colors from the current MaterialTheme, so
         * lambda5 draws on the theme background with a matching content color. lambda5 is read
         * each time this lambda runs.
         */
        val lambda6: @Composable () -> Unit = {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface,
                content = lambda5
            )
        }
    }
}
