/*
 * Supplies the bottom buttons of the plan intro screen as a composable lambda with a ColumnScope
 * receiver. invoke hands off to renderButtons, which reads uiState.offerSubscription to pick one
 * of two layouts. Every button reports its click only through onEvent. The subscription button
 * sends PlanIntroActionSecond, and each of the other buttons sends PlanIntroActionFirst, the same
 * action the dismiss closure in this package emits.
 */
package ru.dalretra.android.presentation.view.plan.intro

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenButtonDefaults
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenOutlinedButton
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.plan.intro.PlanIntroViewState

/**
 * Composable content lambda run in the ColumnScope receiver scope; the dirty argument is stored but not
 * read by either method.
 */
internal class PlanSummaryIntroScreenPlanSummaryIntroScreenClosure1x1x3(
    private val uiState: PlanIntroViewState,
    private val onEvent: (PlanIntroAction) -> Unit,
    private val dirty: Int
) : @Composable (ColumnScope) -> Unit {
    @Composable
    fun renderButtons(buttonBlurLayoutScope: ColumnScope) {
        // With offerSubscription true, two buttons are stacked and centred horizontally. Otherwise
        // a single outlined button is shown, so the subscription action can only be sent from this
        // branch.
        if (uiState.offerSubscription) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Full-width primary button; it is the only place in this class that emits
                // PlanIntroActionSecond.
                ZenFilledButton(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(R.string.planIntro_button_subscription),
                    onClick = { onEvent(PlanIntroAction.PlanIntroActionSecond.INSTANCE) }
                )
                // Sits 20dp below the subscription button at a fixed 40dp height and only as wide
                // as its text, with the primary colour as content colour. Its click sends the same
                // PlanIntroActionFirst as the outlined button in the other branch.
                Button(
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .wrapContentWidth()
                        .height(40.dp),
                    contentPadding = PaddingValues(start = 32.dp, top = 9.dp, end = 32.dp, bottom = 13.dp),
                    onClick = { onEvent(PlanIntroAction.PlanIntroActionFirst.INSTANCE) },
                    colors = ButtonDefaults.buttonColors(
                        contentColor = ZenColor.primary
                    ),
                    content = { Text(text = "Назад", style = ZenTypography.RegularTextStyles.bodyLargeStyle) }
                )
            }
        } else {
            // Shown when no subscription is offered; it spans the full width, uses the outline
            // border colour and sends PlanIntroActionFirst.
            ZenOutlinedButton(
                title = stringResource(R.string.planIntro_button_thank),
                modifier = Modifier.fillMaxWidth(),
                colors = ZenButtonDefaults.outlinedButtonColors(ZenColor.ButtonBorder.outline),
                onClick = { onEvent(PlanIntroAction.PlanIntroActionFirst.INSTANCE) },
            )
        }
    }

    @Composable
    override fun invoke(buttonBlurLayoutScope: ColumnScope) {
        renderButtons(buttonBlurLayoutScope)
    }
}
