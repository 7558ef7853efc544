/*
 * Compose UI for the two steps of password recovery: a form where the user types a login or email
 * and sends it, and a confirmation page that shows the address and leads back to sign-in. Each
 * screen layers a content column and a bottom-aligned action box inside one Box, and each drives
 * its title block and bottom block from one shared visible flag. Neither screen holds any logic of
 * its own; text leaves only through the lambdas and errors arrive only as string parameters, so
 * the caller owns validation, sending and navigation.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.auth.EnterAnimation
import ru.dalretra.android.presentation.view.auth.TitleEnterAnimation
import ru.dalretra.android.presentation.view.theme.IconTextField
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.headlineXL

/**
 * Sending fires from two places, the keyboard Done action and the bottom button, and each passes
 * the current email text to onSendClick; when onSendClick is null both do nothing. emailError goes
 * to the field as given, while snackbarError is shown as a short transient message, so the caller
 * chooses which errors appear where.
 */
@Suppress("UnusedPrivateMember")
@Composable
fun ResetAccessScreen(
    visible: MutableState<Boolean> = remember { mutableStateOf(false) },
    onSendClick: ((String) -> Unit)? = null,
    onCloseClick: () -> Unit = {},
    emailError: String? = null,
    snackbarError: String? = null,
) {
    // Lets the form column scroll when its content is taller than the space it gets.
    val scrollState = rememberScrollState()
    // Saveable state, so typed text survives configuration changes; it starts empty, so sending
    // before any typing passes an empty string.
    var email by rememberSaveable { mutableStateOf("") }
    // Remembered so the snackbar queue and the current message persist across recompositions.
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // Box draws its children in order, so the bottom action box is laid over the scrolling column
    // rather than below it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 8.dp)
            .background(ZenColor.background)
    ) {
        // The effect restarts only when snackbarError changes value: "A" followed by "A" shows one
        // snackbar, while "A", then null, then "A" shows two; null itself shows nothing and hides
        // nothing.
        LaunchedEffect(key1 = snackbarError) {
            if (snackbarError != null) {
                // showSnackbar suspends until the message is dismissed or times out; launching it
                // in the composition scope means a later change of snackbarError does not cancel a
                // message already showing, and SnackbarHostState runs such calls one after
                // another.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar(
                        message = snackbarError,
                        duration = SnackbarDuration.Short
                    )
                }
            }
        }

        Column(
            modifier = Modifier.verticalScroll(scrollState)
        ) {
            // With the default onCloseClick this button does nothing.
            IconButton(
                onClick = { onCloseClick() },
                modifier = Modifier.height(42.dp)
            ) {
                Icon(
                    painterResource(R.drawable.ic_close),
                    tint = ZenColor.Text.primary,
                    contentDescription = null
                )
            }
            Spacer(modifier = Modifier.height(42.dp))
            // The title block and the bottom block both read visible.value, so they follow the
            // same flag.
            TitleEnterAnimation(visible.value, 100) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    Text(
                        text = stringResource(id = R.string.recoverPassword_title),
                        style = headlineXL
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Text(
                        text = stringResource(id = R.string.recoverPassword_loginOrEmailDescription),
                        color = ZenColor.accent,
                        style = ZenTypography.RegularTextStyles.labelLargeStyle
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // Each keystroke replaces email, and the Done action sends exactly what the
                    // button would send.
                    IconTextField(
                        icon = R.drawable.ic_field_email,
                        label = stringResource(id = R.string.recoverPassword_loginOrEmail),
                        error = emailError,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            onSendClick?.let { it(email) }
                        }),
                        onValueChange = { email = it }
                    )
                    Spacer(modifier = Modifier.height(36.dp))
                }
            }
            // This tail space lets the last content scroll up clear of the bottom box that is
            // overlaid on the column.
            Spacer(modifier = Modifier.height(120.dp))
        }
        // Pinned to the bottom centre of the outer Box with 24dp sides and 16dp bottom inset; it
        // holds both the snackbar host and the send button.
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(start = 24.dp, end = 24.dp, bottom = 16.dp)
        ) {
            EnterAnimation(visible.value, 100) {
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter)
                ) {
                    Snackbar(modifier = Modifier.padding(16.dp)) {
                        Text(text = it.visuals.message)
                    }
                }
                Column {
                    // email is read when the click happens, so the latest typed text is sent.
                    ZenFilledButton(
                        modifier = Modifier.fillMaxWidth(),
                        title = stringResource(id = R.string.send),
                        onClick = {
                            onSendClick?.let { it(email) }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Confirmation step: there is no input here, the email is only formatted into the inbox hint, and
 * the single action is onCloseClick.
 */
@Suppress("UnusedPrivateMember")
@Composable
fun EmailSentScreen(
    email: String,
    visible: MutableState<Boolean> = remember { mutableStateOf(false) },
    onCloseClick: () -> Unit = {},
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 8.dp)
            .background(ZenColor.background)
    ) {
        Spacer(modifier = Modifier.height(42.dp))
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            Spacer(modifier = Modifier.height(42.dp))
            TitleEnterAnimation(visible.value, 100) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 0.dp)
                ) {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = stringResource(id = R.string.recoverPassword_messageHasBeenSent),
                            style = headlineXL
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The email is passed as a format argument to the string resource, so the
                        // resource text decides where it appears.
                        Text(
                            text = stringResource(id = R.string.recoverPassword_checkYourInbox, email),
                            color = ZenColor.hover,
                            style = ZenTypography.RegularTextStyles.labelSmallStyle
                        )
                    }
                }
            }
        }
        // Same overlay pattern as the form's bottom box, with 32dp bottom padding instead of 16dp.
        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(start = 24.dp, end = 24.dp, bottom = 32.dp)
        ) {
            EnterAnimation(visible.value, 100) {
                Column {
                    // Returning to sign-in calls the same onCloseClick lambda, so the caller
                    // handles it like any close.
                    ZenFilledButton(
                        modifier = Modifier.fillMaxWidth(),
                        title = stringResource(R.string.recoverPassword_returnToSignInScreen),
                        onClick = { onCloseClick() }
                    )
                }
            }
        }
    }
}
