/*
 * Draws the subscription step of the wizard as a scaffold with a snackbar host, whose body picks
 * an options screen or a fallback screen from the subscription state, and both get the same event
 * callback. When a message is present it is shown once as a snackbar, and dismissing it sends a
 * close event. Logo and SubscriptionButton are standalone pieces: a decorative image and a filled
 * button held near the bottom.
 */
package ru.dalretra.android.presentation.view.wizard.subscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.createBackgroundBrush
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState

/**
 * A null contentDescription makes accessibility services treat the image as decorative.
 */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.ic_premium_plan),
        contentDescription = null,
        modifier = modifier
    )
}

@Composable
fun SubscriptionButton(
    title: String,
    caption: String?,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {

    // The background is applied before the padding, so the brush also covers the padded area. The
    // 166dp width minus 32dp on each side leaves 102dp for the button, and the 72dp bottom padding
    // lifts it off the edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .width(166.dp)
            .background(brush = createBackgroundBrush())
            .padding(start = 32.dp, end = 32.dp, bottom = 72.dp),
        contentAlignment = Alignment.BottomCenter
    ) {
        ZenFilledButton(
            modifier = Modifier.fillMaxWidth(),
            title = title,
            caption = caption,
            enabled = enabled,
            onClick
        )
    }
}

@Composable
fun WizardSubscriptionScreen(
    state: SubscriptionState,
    message: String?,
    selectedProduct: Int,
    isLoading: Boolean,
    title: String,
    termsAndPrivacyText: AnnotatedString,
    topPadding: Dp = 0.dp,
    scrollToSelected: Boolean = false,
    onNavigationEvent: (SubscriptionEvent) -> Unit,

) {
    // Remembering the host keeps one instance across recompositions, so the effect keyed on it is
    // not restarted by recomposition alone.
    val snackbarHostState = remember { SnackbarHostState() }

    message?.let {
        // The effect starts when message becomes non-null and is cancelled when it turns null. A
        // new non-null text while it runs does not restart it, because the key is unchanged.
        LaunchedEffect(snackbarHostState) {
            // No action label is passed, so ActionPerformed does nothing here. Any dismissal,
            // including a timeout, closes the screen.
            when (snackbarHostState.showSnackbar(message = message)) {
                SnackbarResult.Dismissed -> {
                    onNavigationEvent(SubscriptionEvent.OnClose)
                }
                SnackbarResult.ActionPerformed -> {}
            }
        }
    }

    // Only the Subscription branch uses selectedProduct, isLoading, title, the terms text and
    // scrollToSelected. Any other state leaves the surface empty.
    Scaffold(
        snackbarHost = {
            // Renders the snackbar currently shown by the remembered host state
            SnackbarHost(hostState = snackbarHostState)
        },
        content = {
            Surface(
                modifier = Modifier
                    .padding(paddingValues = it)
                    .fillMaxSize()
                    .background(ZenColor.background),
                content = {
                    when (state) {
                        is SubscriptionState.Subscription -> WizardSubscriptionOptionsScreen(
                            state, selectedProduct, isLoading, title, termsAndPrivacyText,
                            topPadding, scrollToSelected, onNavigationEvent
                        )
                        is SubscriptionState.Free -> WizardSubscriptionFallbackScreen(state, topPadding, onNavigationEvent)
                        else -> {}
                    }
                }
            )
        }
    )
}
