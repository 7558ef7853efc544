/*
 * Draws the fallback state of the subscription wizard in Compose. A full-screen Surface holds a
 * vertically scrolling Column with a logo carrying a clock badge, then a centred title and
 * description, all taken from state.content. SubscriptionButton sits outside that Column, so it
 * does not scroll with the text. Its click only emits WizardSubscriptionEvent.Continue through
 * onNavigationEvent.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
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
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionState

@Composable
fun WizardSubscriptionFallbackScreen(
    state: WizardSubscriptionState.Fallback,
    topPadding: Dp = 0.dp,
    onNavigationEvent: (WizardSubscriptionEvent) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = ZenColor.background(),
    ) {
        // The top padding comes after verticalScroll in the modifier chain, so it pads the
        // scrolled content and scrolls away with it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(top = topPadding),
            verticalArrangement = Arrangement.Top,
        ) {
            // Box wraps the 80×78dp logo. The badge offset does not change layout size, so the
            // badge spans 56–88dp horizontally and 54–86dp vertically. It overlaps the logo's
            // bottom-right corner and draws 8dp past both edges.
            Box(
                modifier = Modifier
                    .wrapContentWidth()
                    .align(Alignment.CenterHorizontally),
            ) {
                Logo(
                    modifier = Modifier
                        .width(80.dp)
                        .height(78.dp)
                        .clip(RoundedCornerShape(22.dp)),
                )
                // A null contentDescription marks the badge as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(id = R.drawable.ic_clock),
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .offset(x = 56.dp, y = 54.dp),
                )
            }
            // Padding comes before fillMaxWidth, so the text fills the width left after the 24dp
            // side insets and is centred within it.
            Text(
                text = state.content.title,
                modifier = Modifier
                    .padding(start = 24.dp, top = 32.dp, end = 24.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h5,
            )
            Text(
                text = state.content.description,
                modifier = Modifier
                    .padding(start = 24.dp, top = 16.dp, end = 24.dp)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1,
            )
        }
        // No state changes here: a click only forwards Continue to the caller.
        SubscriptionButton(
            title = state.content.buttonTitle,
            subtitle = state.content.buttonSubtitle,
            onClick = { onNavigationEvent(WizardSubscriptionEvent.Continue) },
        )
    }
}
