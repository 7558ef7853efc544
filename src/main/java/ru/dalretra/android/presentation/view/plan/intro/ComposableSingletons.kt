/*
 * Holds two reusable composable content lambdas for the plan summary intro screen. One is a 24 dp
 * back icon with a localized content description. The other is a bodySmall text label showing
 * planIntro_button_letsNotNow, for a RowScope slot.
 */
package ru.dalretra.android.presentation.view.plan.intro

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
import ru.dalretra.android.presentation.view.theme.bodySmall

internal object `ComposableSingletons$PlanSummaryIntroScreenKt` {
    /**
     * Created once with the object, so every caller receives the same lambda instance.
     */
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.size(24.dp),
        )
    }

    /**
     * Takes RowScope as receiver because it fills a row-based slot; the Text itself uses no
     * RowScope member.
     */
    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.planIntro_button_letsNotNow),
            style = bodySmall,
        )
    }
}
