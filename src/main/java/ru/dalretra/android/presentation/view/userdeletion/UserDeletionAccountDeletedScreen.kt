/*
 * Shows the screen that follows account deletion, built from a DeletionStarted state. The one flag
 * hasSubscription drives both parts of the screen. It picks the icon, the headline and an optional
 * warning in Content, and it picks which buttons appear in Buttons. The screen keeps no state of
 * its own: each tap is turned into a UserDeletionEvent and passed to onEvent.
 */
package ru.dalretra.android.presentation.view.userdeletion

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.LinkButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.mobile.presentation.presenter.userdeletion.UserDeletionState.DeletionStarted

/**
 * The settings button sends UserDeletionEvent.Deleting and the sign-in button sends
 * UserDeletionEvent.Initial. Both Content and Buttons read the same uiState.hasSubscription, so
 * the message and the buttons always match.
 */
@Composable
fun UserDeletionDeletedScreen(
    uiState: DeletionStarted,
    onEvent: (UserDeletionEvent) -> Unit,
) {
    // The Scaffold's inner padding is applied to the Surface, so all content stays inside the
    // insets the Scaffold reports.
    Scaffold { padding ->
        Surface(
            modifier = Modifier.fillMaxSize().padding(padding),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The two spacers have equal weight, so they share the leftover height evenly. For
                // example, in an 800dp column with 500dp of content and buttons, each spacer gets
                // 150dp. This centres the message in the space above the buttons.
                Spacer(modifier = Modifier.weight(1f))
                Content(hasSubscription = uiState.hasSubscription)
                Spacer(modifier = Modifier.weight(1f))
                // Placing the buttons after the second weighted spacer pins them to the bottom of
                // the column.
                Buttons(
                    hasSubscription = uiState.hasSubscription,
                    onSettingsClick = { onEvent(UserDeletionEvent.Deleting) },
                    onLoginClick = { onEvent(UserDeletionEvent.Initial) },
                )
            }
        }
    }
}

@Composable
private fun Buttons(
    hasSubscription: Boolean,
    modifier: Modifier = Modifier,
    onSettingsClick: () -> Unit,
    onLoginClick: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With a subscription, the area below the filled button is 20dp of top padding, a 40dp
        // link button and a 32dp spacer, 92dp in all. Without a subscription, only the sign-in
        // action shows, as the filled button, followed by a 72dp spacer.
        if (hasSubscription) {
            ZenFilledButton(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
                text = stringResource(R.string.userDeletion_openSubscriptionSettings),
                onClick = onSettingsClick,
            )
            LinkButton(
                modifier = Modifier.padding(top = 20.dp).wrapContentWidth().height(40.dp),
                contentPadding = PaddingValues(start = 32.dp, top = 9.dp, end = 32.dp, bottom = 13.dp),
                text = stringResource(R.string.userDeletion_signInToAnotherAccount),
                onClick = onLoginClick,
            )
            Spacer(modifier = Modifier.height(32.dp))
        } else {
            ZenFilledButton(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp),
                text = stringResource(R.string.userDeletion_signInToAnotherAccount),
                onClick = onLoginClick,
            )
            Spacer(modifier = Modifier.height(72.dp))
        }
    }
}

@Composable
private fun Content(
    hasSubscription: Boolean,
    modifier: Modifier = Modifier,
) {
    // Both the icon and the headline come from the same flag.
    val icon = if (hasSubscription) {
        R.drawable.ic_cancel_subscription
    } else {
        R.drawable.ic_delete_large
    }
    val text = if (hasSubscription) {
        stringResource(R.string.userDeletion_accountHasBeenDeletedButSubscriptionIsStillActive)
    } else {
        stringResource(R.string.userDeletion_accountHasBeenDeleted)
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.wrapContentSize().align(Alignment.CenterHorizontally),
        )
        Text(
            text = text,
            modifier = Modifier.wrapContentSize().padding(top = 24.dp, start = 34.dp, end = 34.dp)
                .align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center,
            style = ZenTypography.Texts.largeTitleStyle,
        )
        // Unlike the headline, the warning has no side padding of its own and uses the default
        // text alignment across the full width.
        if (hasSubscription) {
            Text(
                text = stringResource(R.string.userDeletion_renewableSubscriptionWarning),
                modifier = Modifier.padding(top = 24.dp).fillMaxWidth(),
                color = ZenColor.Text.secondary,
                style = ZenTypography.Texts.labelSmallStyle
            )
        }
    }
}
