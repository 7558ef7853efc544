/*
 * Shows a full-screen, vertically scrollable fallback subscription screen for the free state. The
 * layout is a logo with a clock badge, then the product's title and subtitle, then one button. All
 * of these texts are read from state.product. The screen reports back to the caller only through
 * onNavigationEvent, when the button is pressed. topPadding lets the caller push the content down.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState

/**
 * The function keeps no state of its own apart from the scroll position. It sends one OnBack event
 * per button press.
 */
@Composable
fun WizardSubscriptionFallbackScreen(
    state: SubscriptionState.Free,
    topPadding: Dp = 0.dp,
    onNavigationEvent: (SubscriptionEvent) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = ZenColor.background,
    ) {
        // The padding comes after verticalScroll, so topPadding sits inside the scrolled content
        // and scrolls away with it rather than staying fixed.
        Column(
            verticalArrangement = Arrangement.Top,
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    top = topPadding
                )
        ) {
            // wrapContentSize makes the Box hug the logo, so the badge offsets below are measured
            // from the logo's top-left corner.
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .align(Alignment.CenterHorizontally)
            ) {
                Logo(
                    Modifier
                        .width(80.dp)
                        .height(78.dp)
                        .clip(shape = RoundedCornerShape(22.dp))
                )
                // At offset (56, 54) the 32dp badge spans 56–88 horizontally and 54–86 vertically.
                // That overhangs the 80×78 logo by 8dp on both the right and bottom. Offset does
                // not grow the Box, so the overhang is not included in the layout size.
                Image(
                    painter = painterResource(R.drawable.ic_clock),
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .offset(x = 56.dp, y = 54.dp)
                )
            }
            Text(
                modifier = Modifier
                    .padding(24.dp, 32.dp, 24.dp, 0.dp)
                    .fillMaxWidth(),
                text = state.product.title,
                style = ZenTypography.RegularTextStyles.largeTitleStyle,
                textAlign = TextAlign.Center
            )
            Text(
                modifier = Modifier
                    .padding(24.dp, 16.dp, 24.dp, 0.dp)
                    .fillMaxWidth(),
                text = state.product.subtitle,
                style = ZenTypography.RegularTextStyles.labelSmallStyle,
                textAlign = TextAlign.Center
            )
            // Whatever the button's title and caption say, pressing it only emits
            // SubscriptionEvent.OnBack.
            SubscriptionButton(
                title = state.product.buttonTitle,
                caption = state.product.buttonCaption
            ) {
                onNavigationEvent(SubscriptionEvent.OnBack)
            }
        }
    }
}
