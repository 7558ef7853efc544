/*
 * Shows the screen for a failed plugin connection: a scrollable column with an icon, a title, an
 * explanation, an optional block for sending a log and a try-later note, plus a button bar pinned
 * to the bottom of the same Box. The top-level composable uses isOnboarding to pick one of two bar
 * variants. It builds each click callback from onNavigationEvent. The content and the bars share
 * no state and reach the caller only through these callbacks. The bars are BoxScope extensions, so
 * they can only be called inside a Box, whose bottom edge they align to.
 */
package ru.dalretra.mobile.presentation.view.pluginconnection.failure

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.compose.resources.painterResource
import ru.dalretra.mobile.presentation.view.pluginconnection.failure.PluginConnectionFailure as NavigationEvent
import app.compose.resources.stringResource
import ru.dalretra.mobile.presentation.view.theme.ZenFilledButton as PrimaryButton
import ru.dalretra.mobile.presentation.view.theme.DefaultButton16 as SecondaryButton
import ru.dalretra.mobile.presentation.view.theme.LinkButton as TextButton
import ru.dalretra.android.presentation.view.theme.ZenTypography.RegularTextStyles
import ru.dalretra.mobile.presentation.view.theme.ZenButtonBlurLayout
import ru.dalretra.mobile.presentation.view.theme.ZenColor

@Composable
fun PluginConnectionFailureScreen(
    isOnboarding: Boolean,
    hasLog: Boolean,
    onNavigationEvent: (NavigationEvent) -> Unit,
) {
    // The Scaffold's padding values go on the Box, so both the content and the bottom bar sit
    // inside the Scaffold's insets.
    Scaffold { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
        ) {
            // Content is emitted before the buttons, so within the Box the button bar is drawn
            // over the bottom of the scrolling column.
            Content(
                hasLog = hasLog,
                onSendLogClicked = remember(onNavigationEvent) {
                    // remember keyed on onNavigationEvent keeps the same callback instance across
                    // recompositions and builds a new one only when a different onNavigationEvent
                    // arrives.
                    PluginConnectionFailureScreenPluginConnectionFailureScreenClosure1x1x1x1(onNavigationEvent)
                },
            )
            // With isOnboarding true the bar has two buttons (connect another, skip). With false
            // it has a single OK button.
            if (isOnboarding) {
                OnboardingButtons(
                    onConnectOtherClicked = remember(onNavigationEvent) {
                        PluginConnectionFailureScreenPluginConnectionFailureScreenClosure1x1x2x1(onNavigationEvent)
                    },
                    onSkipClicked = remember(onNavigationEvent) {
                        PluginConnectionFailureScreenPluginConnectionFailureScreenClosure1x1x3x1(onNavigationEvent)
                    },
                )
            } else {
                PluginsButtons(
                    onOkClicked = remember(onNavigationEvent) {
                        PluginConnectionFailureScreenPluginConnectionFailureScreenClosure1x1x4x1(onNavigationEvent)
                    },
                )
            }
        }
    }
}

@Composable
private fun Content(
    hasLog: Boolean,
    modifier: Modifier = Modifier,
    onSendLogClicked: () -> Unit,
) {
    // fillMaxSize with verticalScroll lets the column scroll when its text is taller than the
    // available height.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the icon as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource("connection_error"),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 60.dp)
                .size(56.dp),
        )
        // The title is inset 54dp on each side and centred. The explanation below uses a 24dp
        // inset and the default text alignment.
        Text(
            text = stringResource("pluginConnectionFailure_title"),
            modifier = Modifier
                .padding(start = 54.dp, top = 32.dp, end = 54.dp)
                .fillMaxWidth(),
            color = ZenColor.Text.primary,
            style = RegularTextStyles.largeTitle,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource("pluginConnectionFailure_explanation"),
            modifier = Modifier
                .padding(start = 24.dp, top = 32.dp, end = 24.dp)
                .fillMaxWidth(),
            color = ZenColor.Text.secondary,
            style = RegularTextStyles.labelSmall,
        )
        // When hasLog is false the log block is not composed, and onSendLogClicked is never called
        // from this screen.
        if (hasLog) {
            SendLog(
                modifier = Modifier.padding(top = 20.dp),
                onSendLogClicked = onSendLogClicked,
            )
        }
        // This text has no fillMaxWidth, so it takes only the width it needs and is centred by the
        // column's horizontalAlignment.
        Text(
            text = stringResource("pluginConnectionFailure_tryLater"),
            modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp),
            color = ZenColor.Text.secondary,
            style = RegularTextStyles.labelSmall,
        )
    }
}

@Composable
private fun SendLog(
    modifier: Modifier = Modifier,
    onSendLogClicked: () -> Unit,
) {
    // background is applied before padding, so the sheet colour also fills the 20dp of vertical
    // padding around the request text and button.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(ZenColor.Background.sheet)
            .padding(vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource("pluginConnectionFailure_logRequest"),
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth(),
            color = ZenColor.Text.secondary,
            style = RegularTextStyles.labelSmall,
        )
        // The arguments are positional (modifier, title, click), so they must follow the order of
        // the alias's parameters.
        SecondaryButton(
            Modifier.padding(start = 32.dp, top = 20.dp, end = 32.dp),
            stringResource("pluginConnectionFailure_logButton"),
            onSendLogClicked,
        )
    }
}

@Composable
private fun BoxScope.OnboardingButtons(
    modifier: Modifier = Modifier,
    onConnectOtherClicked: () -> Unit,
    onSkipClicked: () -> Unit,
) {
    // align comes from the BoxScope receiver and pins the blur layout to the bottom centre of the
    // Box it is called in.
    ZenButtonBlurLayout(
        modifier = modifier.align(Alignment.BottomCenter),
    ) {
        Column {
            PrimaryButton(
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .fillMaxWidth(),
                title = stringResource("pluginConnectionFailure_connectOtherButton"),
                onClick = onConnectOtherClicked,
            )
            // The skip button is inset 50dp on each side, and its top padding puts 24dp between it
            // and the primary button.
            TextButton(
                title = stringResource("pluginConnectionFailure_skipButton"),
                modifier = Modifier.padding(start = 50.dp, top = 24.dp, end = 50.dp),
                onClick = onSkipClicked,
            )
        }
    }
}

@Composable
private fun BoxScope.PluginsButtons(
    modifier: Modifier = Modifier,
    onOkClicked: () -> Unit,
) {
    // This variant passes an explicit contentPadding with a 96dp bottom. The onboarding variant
    // passes none.
    ZenButtonBlurLayout(
        modifier = modifier.align(Alignment.BottomCenter),
        contentPadding = PaddingValues(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 96.dp),
    ) {
        // The button's own 32dp horizontal padding is applied inside whatever space contentPadding
        // leaves for the bar's content.
        PrimaryButton(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .fillMaxWidth(),
            title = stringResource("pluginConnectionFailure_okButton"),
            onClick = onOkClicked,
        )
    }
}
