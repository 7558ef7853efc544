/*
 * Builds the Compose screen where the user confirms cancelling subscription renewal. It shows a
 * scaffold with a pinned top bar, a scrolling column with the current plan card and fixed
 * cancellation texts, and a confirm button with a blur effect. The bar title, card texts and
 * button title come from the SubscribeState passed in. The explanatory texts come from string
 * resources. The screen reports user actions only through onNavigationEvent: the back icon sends
 * Dismissed and the button sends Confirmed.
 */
package ru.dalretra.android.presentation.view.subscription.cancelsubscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.remember
import androidx.compose.ui.input.nestedscroll.nestedScroll
import ru.dalretra.android.presentation.view.theme.ZenFilledButtonWithBlur
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.title as titleTextStyle
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService.SubscriptionPlan
import ru.dalretra.mobile.presentation.presenter.subscription.subscribe.WebBillingViewInput.SubscriptionCancelConfirmation as SubscribeState

/**
 * onNavigationEvent defaults to a no-op, so when no handler is passed, both the back icon and the
 * confirm button do nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CancelRenewalDialogScreen(
    data: SubscribeState,
    onNavigationEvent: (CancelSubscriptionOutcome) -> Unit = {},
) {
    // The top app bar state is remembered across recompositions, so the bar keeps its scroll state
    // while data changes.
    val topAppBarState = rememberTopAppBarState()
    // The top bar gets this behavior, and the column gets its nestedScrollConnection, so the two
    // must stay paired for the bar to react to scrolling.
    val topBarScrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            ZenTopAppBar(
                title = data.title,
                scrollBehavior = topBarScrollBehavior,
                navigationIconType = NavigationIconType.Back,
                onNavigationIconClick = { onNavigationEvent(CancelSubscriptionOutcome.Dismissed) },
                colors = ZenTopAppBarDefaults.primaryColors(),
            )
        },
    ) { contentPadding ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            color = ZenColor.background,
            content = {
                Column(
                    modifier = Modifier.fillMaxSize().nestedScroll(topBarScrollBehavior.nestedScrollConnection)
                        .verticalScroll(rememberScrollState()),
                ) {
                    // Spacing runs 20dp, card, 24dp, texts, then 160dp. The button is composed
                    // after this Column in the same Surface, whose content stacks, so the large
                    // trailing spacer lets the texts scroll past the area the button covers.
                    Spacer(Modifier.height(20.dp))
                    PlanCard(Modifier.fillMaxWidth().wrapContentHeight().padding(horizontal = 24.dp), data.plan, data.planTitle, data.planSubtitle)
                    Spacer(Modifier.height(24.dp))
                    // One horizontal-padding modifier is passed in and reused for each of the
                    // texts.
                    CancelScreenContent(Modifier.padding(horizontal = 24.dp))
                    Spacer(Modifier.height(160.dp))
                }
                ZenFilledButtonWithBlur(
                    title = data.confirmButtonTitle,
                    onClick = remember(onNavigationEvent) { CancelSubscriptionScreenCancelRenewalDialogScreenClosure3x1x2x1(onNavigationEvent) },
                )
            },
        )
    }
}

// Emits its texts and spacers directly into the caller's layout.
@Composable
internal fun CancelScreenContent(
    modifier: Modifier,
) {
    // Each Text receives the caller's modifier, so all three get the same 24dp indent, while the
    // spacers use fresh modifiers and add only height.
    Text(
        modifier = modifier,
        text = stringResource(R.string.subscriptionCancel_description),
        style = ZenTypography.RegularTextStyles.labelSmallStyle.copy(color = ZenColor.accent),
    )

    Spacer(Modifier.height(42.dp))

    // Only this heading overrides lineHeight, to 30sp; the other two texts keep the style's
    // default line height.
    Text(
        modifier = modifier,
        text = stringResource(R.string.subscriptionCancel_featuresTitle),
        style = ZenTypography.RegularTextStyles.labelSmallStyle.copy(color = ZenColor.hover, lineHeight = 30.sp),
    )

    Spacer(Modifier.height(8.dp))

    Text(
        modifier = modifier,
        text = stringResource(R.string.subscriptionCancel_features),
        style = ZenTypography.RegularTextStyles.labelSmallStyle.copy(color = ZenColor.hover),
    )
}

/**
 * Draws the bordered plan summary row: an icon chosen by plan, a 12dp gap, then the title above
 * the subtitle.
 */
@Composable
internal fun PlanCard(
    modifier: Modifier,
    plan: SubscriptionPlan,
    title: String,
    subtitle: String,
) {
    // The border is applied before the padding, so the 20dp horizontal and 16dp vertical padding
    // fall inside the 1dp rounded outline.
    Row(
        modifier = modifier
            .border(
                width = 1.dp,
                color = ZenColor.border,
                shape = RoundedCornerShape(5.dp),
            )
            .padding(
                horizontal = 20.dp,
                vertical = 16.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This when has no else branch, so it compiles only while these two cases cover every
        // plan; a new plan value needs an icon mapping here.
        val iconResourceId = when (plan) {
            SubscriptionPlan.PREMIUM -> R.drawable.ic_premium_plan
            SubscriptionPlan.FREE -> R.drawable.ic_free_plan
        }
        Image(
            painter = painterResource(iconResourceId),
            contentDescription = "Plan picture"
        )

        Spacer(Modifier.width(12.dp))

        // The text column fills the width that remains after the icon and spacer, and its height
        // follows the two texts.
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        ) {
            Text(
                text = title,
                style = titleTextStyle,
            )
            Text(
                text = subtitle,
                style = ZenTypography.sectionTitleStyle,
            )
        }
    }
}
