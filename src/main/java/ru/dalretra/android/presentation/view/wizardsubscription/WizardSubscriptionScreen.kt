/*
 * Renders the subscription wizard screen. A Scaffold holds a snackbar for an optional message, and
 * a Surface chooses what to show from the wizard state: the options view for Content, the fallback
 * view for Fallback, and nothing for any other state. Every user action leaves through the single
 * onNavigationEvent callback, including a Dismiss event sent once the snackbar is dismissed. Logo
 * and SubscriptionButton are small reusable pieces: a decorative image and a bottom button bar.
 */
package ru.dalretra.android.presentation.view.wizardsubscription

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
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
import ru.dalretra.android.presentation.view.theme.ZenButton
import ru.dalretra.android.presentation.view.theme.TextFieldBackground
import ru.dalretra.mobile.presentation.presenter.wizardsubscription.WizardSubscriptionState

/**
 * Draws the premium plan drawable with a null content description, so accessibility services treat
 * it as decorative.
 */
@Composable
fun Logo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.ic_premium_plan),
        contentDescription = null,
        modifier = modifier
    )
}

/**
 * Full-width bottom bar fixed at 166dp tall on the text-field background. After 32dp side padding
 * and 72dp bottom padding, ZenButton is centred in the remaining area. Its caption may be null.
 */
@Composable
fun SubscriptionButton(
    title: String,
    caption: String?,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(Alignment.CenterVertically)
            .height(166.dp)
            .background(TextFieldBackground())
            .padding(start = 32.dp, end = 32.dp, bottom = 72.dp),
        contentAlignment = Alignment.Center
    ) {
        ZenButton(
            modifier = Modifier.fillMaxWidth(),
            title = title,
            caption = caption,
            enabled = enabled,
            onClick = onClick
        )
    }
}

@Composable
fun WizardSubscriptionScreen(
    state: WizardSubscriptionState,
    message: String?,
    selectedProduct: Int,
    isLoading: Boolean,
    title: String,
    termsAndPrivacyText: AnnotatedString,
    topPadding: Dp = 0.dp,
    scrollToSelected: Boolean = false,
    onNavigationEvent: (WizardSubscriptionEvent) -> Unit
) {
    // Remembered so the same host survives recomposition, letting the Scaffold and the effect
    // below share it.
    val snackbarHostState = remember { SnackbarHostState() }
    if (message != null) {
        // The effect restarts when the message, host or callback changes, cancelling any snackbar
        // still showing. A null message launches nothing.
        LaunchedEffect(snackbarHostState, message, onNavigationEvent) {
            // Suspends until the snackbar is dismissed or its action is performed.
            val result = snackbarHostState.showSnackbar(message)
            when (result) {
                // Only a plain dismissal turns into Dismiss. Any other result is ignored.
                SnackbarResult.Dismissed -> {
                    onNavigationEvent(WizardSubscriptionEvent.Dismiss)
                }

                else -> {
                    /*no-op*/
                }
            }
        }
    }

    Scaffold(
        scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState),
    ) { _ ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .background(ZenColor.background)
        ) {
            when (state) {
                is WizardSubscriptionState.Content -> {
                    WizardSubscriptionOptionsScreen(
                        state = state,
                        selectedProduct = selectedProduct,
                        isLoading = isLoading,
                        title = title,
                        termsAndPrivacyText = termsAndPrivacyText,
                        topPadding = topPadding,
                        scrollToSelected = scrollToSelected,
                        onNavigationEvent = onNavigationEvent,
                    )
                }

                is WizardSubscriptionState.Fallback -> {
                    WizardSubscriptionFallbackScreen(
                        state = state,
                        topPadding = topPadding,
                        onNavigationEvent = onNavigationEvent,
                    )
                }

                else -> {}
            }
        }
    }
}
