/*
 * Compose screens for the sign-in and registration flow, plus a full-screen progress overlay.
 * SignInScreen offers provider buttons and a link that switches between log-in and sign-up.
 * LogInScreen collects an email and a password, and EmailScreen collects an email along with
 * mailing and terms consents. Each screen reports input only through its callback parameters and
 * keeps little state of its own. SignInScreen and LogInScreen share a caller-owned visible flag
 * that drives EnterAnimation and TitleEnterAnimation: the caller sets it to true to play the
 * staggered entrance, and the back buttons and SignInScreen's taps set it to false before their
 * callbacks so the exit animations start.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FabPosition
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.PrivacyTermCheckBox as TermsCheckbox
import ru.dalretra.android.presentation.view.theme.RoundedCheckView
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenFilledButton
import ru.dalretra.android.presentation.view.theme.IconTextField as ZenTextField
import ru.dalretra.android.presentation.view.theme.ZenTypography
import ru.dalretra.android.presentation.view.theme.bodyGray
import ru.dalretra.android.presentation.view.theme.headlineXL

/**
 * Full-screen dimmed layer with a white spinner above a centered message; when placed over other
 * content it blocks input beneath it for as long as the caller keeps composing it.
 */
@Composable
fun DisplayCircularProgressBar(text: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            // Consumes taps so the content below the overlay stays inactive
            .clickable { }
            .background(ZenColor.darkScrim),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(50.dp),
                color = Color.White,
                strokeWidth = 4.dp
            )
            Text(
                text = text,
                textAlign = TextAlign.Center,
                style = bodyGray
            )
        }
    }
}

@Composable
fun EmailScreen(
    onRegisterClick: (() -> Unit)? = null,
    onBackClick: () -> Unit = {},
    onPolicyClick: () -> Unit = {},
    onTermClick: () -> Unit = {},
    onEmailChange: (String) -> Unit = {},
    onTermCheck: (Boolean) -> Unit = {},
    onMailingCheck: (Boolean) -> Unit = {},
    email: String? = null,
    emailError: String? = null,
    politicError: Boolean = false,
    isConsentToMailing: Boolean = false
) {
    val scrollState = rememberScrollState()
    // Seeded from isConsentToMailing only on first composition; after that a changed parameter is
    // ignored and the box follows its own taps, which are also reported through onMailingCheck.
    val checkedState = remember { mutableStateOf(isConsentToMailing) }
    // The terms box always starts unchecked, whatever the caller holds; politicError is passed to
    // the checkbox separately and does not change the check.
    val politicCheckedState = remember { mutableStateOf(false) }
    Scaffold {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(top = 8.dp)
        ) {
            // Only this column scrolls; the register button sits in a sibling Box anchored to the
            // bottom, so it stays fixed over the scrolled content.
            Column(modifier = Modifier.verticalScroll(scrollState)) {
                IconButton(
                    onClick = { onBackClick() },
                    modifier = Modifier.height(42.dp)
                ) {
                    Icon(Icons.Default.ArrowBack, contentDescription = null)
                }
                Spacer(Modifier.height(42.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    Text(
                        text = stringResource(R.string.signIn_almostDone),
                        style = headlineXL
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = stringResource(R.string.signIn_emailIsNeededToRestoreAccess),
                        style = ZenTypography.RegularTextStyles.bodyLargeStyle
                    )
                    Spacer(Modifier.height(16.dp))
                    // A null or empty email is shown as an empty field, and every edit goes
                    // straight to onEmailChange.
                    ZenTextField(
                        R.drawable.ic_field_email,
                        stringResource(R.string.email),
                        emailError,
                        if (email.isNullOrEmpty()) "" else email
                    ) { onEmailChange(it) }
                    Spacer(Modifier.height(36.dp))
                    RoundedCheckView(
                        isChecked = checkedState.value,
                        checkedText = stringResource(R.string.signIn_consentToMailing),
                        isError = false
                    ) {
                        checkedState.value = it
                        onMailingCheck(it)
                    }
                    Spacer(Modifier.height(22.dp))
                    TermsCheckbox(
                        politicCheckedState.value,
                        politicError,
                        {
                            politicCheckedState.value = it
                            onTermCheck(it)
                        },
                        { onPolicyClick() },
                        { onTermClick() }
                    )
                }
                // Bottom gap so the last checkbox can scroll clear of the fixed button overlaid at
                // the bottom of the Box.
                Spacer(Modifier.height(120.dp))
            }
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 24.dp, end = 24.dp, bottom = 32.dp)
            ) {
                ZenFilledButton(
                    Modifier.fillMaxWidth(),
                    stringResource(R.string.signIn_signUp)
                ) {
                    // Without a register callback the button still renders, but a tap does
                    // nothing.
                    onRegisterClick?.invoke()
                }
            }
        }
    }
}

/**
 * Fades content in over 250 ms with linear easing after delayMillis, so callers can stagger
 * several items by giving each a larger delay; hiding uses the default fade-out with no delay.
 */
@Composable
fun EnterAnimation(visible: Boolean, delayMillis: Int, animationContent: @Composable () -> Unit) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(250, delayMillis, LinearEasing), initialAlpha = 0f),
        exit = fadeOut()
    ) {
        animationContent()
    }
}

@Composable
fun LogInScreen(
    visible: MutableState<Boolean> = remember { mutableStateOf(false) },
    onRegisterNextClick: (() -> Unit)? = null,
    onLoginClick: (() -> Unit)? = null,
    onBackClick: () -> Unit = {},
    onGoToLoginClick: () -> Unit = {},
    onForgetClick: () -> Unit = {},
    onPasswordChange: (String) -> Unit = {},
    onLoginChange: (String) -> Unit = {},
    loginError: String? = null,
    passError: String? = null,
    emailError: String? = null,
    loginScreen: Boolean = false
) {
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // rememberSaveable keeps the typed values across configuration changes, unlike passHintVisible
    // below, which resets to false.
    var login by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Starts false, so the password hint stays hidden until the user types something and then
    // clears the field.
    var passHintVisible by remember { mutableStateOf(false) }
    val focusRequester = FocusRequester()
    Scaffold(
        floatingActionButton = {
            EnterAnimation(visible.value, 100) {
                ZenFilledButton(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    stringResource(if (loginScreen) R.string.signIn_logIn else R.string.signIn_signUp)
                ) {
                    // One button serves both modes: loginScreen picks its label and which nullable
                    // callback runs, and a missing callback makes the tap a no-op.
                    if (loginScreen) onLoginClick?.invoke() else onRegisterNextClick?.invoke()
                }
            }
        },
        floatingActionButtonPosition = FabPosition.Center
    ) {
        Column(
            modifier = Modifier
                .padding(it)
                .padding(top = 8.dp)
                .verticalScroll(scrollState)
        ) {
            // Clearing the shared flag first starts the exit animations of the fields and the
            // button, and only then hands navigation to the caller.
            IconButton(
                onClick = {
                    visible.value = false
                    onBackClick()
                },
                modifier = Modifier.height(42.dp)
            ) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
            Spacer(Modifier.height(42.dp))
            // The fields slide up and fade in with the same 100 ms delay as the floating button,
            // so the whole form arrives at once.
            TitleEnterAnimation(visible.value, 100) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                ) {
                    ZenTextField(
                        R.drawable.ic_field_email,
                        stringResource(R.string.email),
                        loginError,
                        ""
                    ) { value ->
                        login = value
                        onLoginChange(value)
                    }
                    Spacer(Modifier.height(16.dp))
                    Box(modifier = Modifier.focusRequester(focusRequester)) {
                        ZenTextField(
                            R.drawable.ic_field_password,
                            stringResource(R.string.password),
                            passError,
                            "",
                            visualTransformation = PasswordVisualTransformation()
                        ) { value ->
                            password = value
                            passHintVisible = value.isEmpty()
                            onPasswordChange(value)
                            // Keeps the password field in view while typing
                            coroutineScope.launch { scrollState.animateScrollTo(scrollState.maxValue) }
                        }
                    }
                    // In login mode the forgot-password link always shows; in sign-up mode the
                    // password hint shows only while the field is empty after an edit, for example
                    // after typing "a" and deleting it.
                    if (loginScreen) {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.signIn_forgotPassword),
                            modifier = Modifier.clickable { onForgetClick() },
                            style = bodyGray
                        )
                    } else if (passHintVisible) {
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = stringResource(R.string.signIn_passwordHint),
                            style = bodyGray
                        )
                    }
                }
            }
        }
    }
}

/**
 * With enterType 0 the main button reads sign-up, and the link below reads log-in and calls
 * switchLoginRegisterClick; any other value swaps the two labels, routes the link to remindClick
 * and adds the faint step line to the title.
 */
@Composable
fun SignInScreen(
    enterType: Int = 0,
    visible: MutableState<Boolean> = remember { mutableStateOf(false) },
    byGoogleClick: () -> Unit = {},
    byAppleClick: () -> Unit = {},
    byLoginClick: () -> Unit = {},
    onRestorePassClick: () -> Unit = {},
    switchLoginRegisterClick: () -> Unit = {},
    remindClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    Scaffold {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(top = 8.dp)
        ) {
            // The back button and the title share one slide-and-fade with no delay, so they arrive
            // ahead of the staggered buttons.
            TitleEnterAnimation(visible.value, 0) {
                Column {
                    IconButton(
                        onClick = {
                            visible.value = false
                            onBackClick()
                        },
                        modifier = Modifier.height(42.dp)
                    ) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                    Spacer(Modifier.height(42.dp))
                    Box(modifier = Modifier.padding(horizontal = 24.dp)) {
                        // No brand lines are passed, so only the title appears, plus the step line
                        // when enterType is non-zero.
                        SignInTitle(brandTexts = emptyList(), showDzen = enterType != 0)
                    }
                }
            }
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(32.dp)
                    .align(Alignment.BottomCenter)
            ) {
                // Delays of 300, 500, 700 and 900 ms bring in the Google, Apple, main and link
                // rows one after another, 200 ms apart, each fading over 250 ms.
                Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                    EnterAnimation(visible.value, 300) {
                        ZenFilledButton(Modifier.fillMaxWidth(), "Google") {
                            // Each tap clears visible before its callback, so all the rows and the
                            // title play their exit animations together.
                            visible.value = false
                            byGoogleClick()
                        }
                    }
                    EnterAnimation(visible.value, 500) {
                        ZenFilledButton(Modifier.fillMaxWidth(), "Apple") {
                            visible.value = false
                            byAppleClick()
                        }
                    }
                    EnterAnimation(visible.value, 700) {
                        ZenFilledButton(
                            Modifier.fillMaxWidth(),
                            stringResource(if (enterType == 0) R.string.signIn_signUp else R.string.signIn_logIn)
                        ) {
                            visible.value = false
                            byLoginClick()
                        }
                    }
                    EnterAnimation(visible.value, 900) {
                        Text(
                            text = stringResource(if (enterType == 0) R.string.signIn_logIn else R.string.signIn_signUp),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    visible.value = false
                                    // The link's action follows enterType the same way as its
                                    // label: 0 calls switchLoginRegisterClick, and any other value
                                    // calls remindClick.
                                    if (enterType == 0) switchLoginRegisterClick() else remindClick()
                                },
                            textAlign = TextAlign.Center,
                            style = bodyGray
                        )
                    }
                }
            }
        }
    }
}

/**
 * Stacks an optional faint step line at 10% opacity, the fully opaque title, and then each brand
 * text at falling opacity, all spaced 16 dp apart.
 */
@Composable
private fun SignInTitle(title: String = "Registration", brandTexts: List<String>, showDzen: Boolean = false) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        if (showDzen) {
            Text(
                text = stringResource(R.string.signIn_stepDzen),
                modifier = Modifier.alpha(0.1f),
                style = headlineXL
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = title,
                modifier = Modifier.alpha(1f),
                style = headlineXL
            )
        }
        // The first brand line is drawn at 8% opacity and each following line lower; with three
        // lines, the first two get 0.08 and 0.06.
        var alpha = 0.08f
        for (text in brandTexts) {
            Text(
                text = text,
                modifier = Modifier.alpha(alpha),
                style = headlineXL
            )
            // The fade step gets smaller once the lines are almost transparent
            alpha -= if (alpha == 0.02f) 0.005f else 0.02f
        }
    }
}

/**
 * Enters by sliding up while fading in from fully transparent, both over 250 ms after delayMillis;
 * on exit it slides with the library's default offset using the same delay, alongside a default
 * fade-out.
 */
@Composable
fun TitleEnterAnimation(visible: Boolean, delayMillis: Int, animationContent: @Composable () -> Unit) {
    // The slide-in lambda returns the full content height as the initial offset, so the content
    // starts one height below its final position.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(tween(250, delayMillis, LinearEasing)) { it } +
            fadeIn(tween(250, delayMillis, LinearEasing), 0f),
        exit = slideOutVertically(tween(250, delayMillis, LinearEasing)) + fadeOut()
    ) {
        animationContent()
    }
}
