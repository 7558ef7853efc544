/*
 * Renders the credential form shared by sign-in and sign-up modes: a title chosen by loginScreen,
 * a login field, a password field, an optional password-requirements hint and, in sign-in mode
 * only, a link for forgotten credentials. Every input comes through the constructor, so the body
 * only reads it. Text lives in the passed MutableState holders, and edits flow out through
 * onLoginChange and onPasswordChange. One focusRequester links the two fields: it is attached to
 * the password field and also handed to the login field's Next action. Handlers are wrapped in
 * remember keyed on what they capture, so recomposition reuses them until an input changes.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.h
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.IconTextField
import ru.dalretra.android.presentation.view.theme.LinkButton
import ru.dalretra.android.presentation.view.theme.PasswordTextField
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.hintStyle
import ru.dalretra.android.presentation.view.theme.titleStyle

internal class SignInScreenLogInScreenClosure8x1x2(
    private val loginScreen: Boolean, private val loginError: String?, private val onLoginChange: (String) -> Unit,
    private val login: MutableState<String>, private val dirty: Int, private val focusRequester: FocusRequester,
    private val onRegisterNextClick: () -> Unit, private val onLoginClick: () -> Unit,
    private val dirty1: Int, private val passError: String?, private val onPasswordChange: (String) -> Unit,
    private val password: MutableState<String>, private val passHintVisible: MutableState<Boolean>,
    private val onForgetClick: () -> Unit, private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Side padding is 24 dp and spacedBy(0.dp) adds no gap between children, so all vertical
        // spacing comes from the explicit Spacers below.
        Column(
            Modifier
                .h()
                .padding(horizontal = 24.dp, vertical = 0.dp),
            Arrangement.spacedBy(0.dp)
        ) {
            // When loginScreen is false the sign-up title is shown, otherwise the sign-in title.
            Text(
                stringResource(
                    if (!loginScreen) R.string.signIn_signUpTitle else R.string.signIn_signInTitle
                ),
                style = titleStyle()
            )
            Spacer(Modifier.i(64.dp))
            Column {
                // loginError is passed as the field's error text. ImeAction.Next gives the
                // keyboard a Next key, and its handler is built from the shared focusRequester,
                // coroutineScope and scrollState.
                IconTextField(
                    R.drawable.ic_person_field,
                    stringResource(R.string.login),
                    loginError,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(
                        onNext = SignInScreenLogInScreenClosure8x1x2x1x1x1(
                            focusRequester,
                            coroutineScope,
                            scrollState
                        )
                    ),
                    onValueChange = remember(onLoginChange, login) {
                        // A new handler is built only when onLoginChange or login changes;
                        // otherwise recomposition keeps the one it has.
                        SignInScreenLogInScreenClosure8x1x2x1x1x2x1(onLoginChange, login)
                    }
                )
                Spacer(Modifier.i(20.dp))
                // The focusRequester modifier is what ties this field to the requester that the
                // login field's Next handler was given.
                PasswordTextField(
                    Modifier.focusRequester(focusRequester),
                    passError,
                    KeyboardActions(
                        onDone = remember(loginScreen, onRegisterNextClick, onLoginClick) {
                            // Keyed on loginScreen and both callbacks, so switching mode rebuilds
                            // the Done handler with the current flag and callbacks.
                            SignInScreenLogInScreenClosure8x1x2x1x1x3x1(
                                loginScreen,
                                onRegisterNextClick,
                                onLoginClick
                            )
                        }
                    ),
                    remember(onPasswordChange, password) {
                        { value: String ->
                            onPasswordChange(value)
                            // The callback runs first, then updatePassword is applied to the
                            // password state, so the callback is told about the value before that
                            // state update.
                            updatePassword(password, value)
                        }
                    },
                    remember(passHintVisible) {
                        { value: Boolean -> setFlag(passHintVisible, value) }
                    }
                )
                // All three conditions must hold. For example, in sign-up mode with passError null
                // or "" and the hint flag reported visible, the hint is shown; any non-empty
                // passError hides it, so the error text takes precedence.
                if (!loginScreen && passError.isNullOrEmpty() && isPassHintVisible(passHintVisible)) {
                    Text(
                        stringResource(R.string.signIn_passwordDoesNotMeetRequirementsError),
                        color = ZenColor.errorTextColor,
                        style = hintStyle()
                    )
                }
                // The forgotten-credentials link and its 10 dp gap appear only in sign-in mode.
                if (loginScreen) {
                    Spacer(Modifier.i(10.dp))
                    LinkButton(
                        stringResource(R.string.signIn_doNotRememberLoginOrPassword),
                        remember(onForgetClick) { { onForgetClick() } }
                    )
                }
            }
        }
    }
}
