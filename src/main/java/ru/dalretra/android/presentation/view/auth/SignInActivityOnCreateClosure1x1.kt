/*
 * Builds the sign-in activity's Compose UI from the activity's view model state. The state flow is
 * collected as Compose state, and each change of the `AuthViewState` subtype picks one screen
 * inside a centred `Column`, wired to per-event handler objects that hold the activity. A `Box`
 * stacks that column, a bottom-aligned snackbar host and, while `isLoading` is set, a progress
 * overlay, so later children draw on top of earlier ones. System bars are hidden during loading
 * and shown otherwise. A `LaunchedEffect` keyed on the state's `snackBarError` receives the state
 * holder, a coroutine scope and the snackbar host state.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.dalretra.android.R
import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.presentation.presenter.auth.AuthState as AuthViewState

internal class SignInActivityOnCreateClosure1x1(
    private val activity: SignInActivity,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Scaffold { paddingValues ->
            Box(modifier = Modifier.padding(paddingValues)) {
                // `viewModel` is read from the activity on each composition of this block.
                val vm = activity.viewModel
                // `collectAsState` subscribes to the view model's state flow. It turns each
                // emitted value into Compose state, so a new emission recomposes this block.
                val viewStateHolder = vm.state.collectAsState()
                // Reading through the delegate records the read for recomposition. Because a
                // delegated property cannot be smart-cast, every branch below casts `viewState`
                // explicitly.
                val viewState by viewStateHolder

                // `remember` keeps one `SnackbarHostState` across recompositions, so snackbars
                // already queued survive state changes.
                val snackBarHostState = remember { SnackbarHostState() }
                // This scope is tied to this point in the composition and is cancelled when it
                // leaves the composition.
                val coroutineScope = rememberCoroutineScope()

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only the listed subtypes render a screen. Any other state leaves the column
                    // empty, but the snackbar host and loading overlay below still apply.
                    when (viewState) {
                        is AuthViewState.Start -> {
                            // The sign-up variant passes `enterType = 0` and omits the
                            // restore-password and remind handlers. The other branch passes
                            // `enterType = 1` with both.
                            if ((viewState as AuthViewState.Start).isSigningUp) {
                                // The remembered state starts as `false` and is keyed by its
                                // position in the composition. Switching between the two branches
                                // therefore creates a fresh `false` state for the newly shown
                                // screen.
                                val showSupport = remember { mutableStateOf(false) }

                                SignInScreen(
                                    enterType = 0,
                                    visible = showSupport,
                                    byGoogleClick = SignInActivityOnCreateClosure1x1x1x1x1x15(activity),
                                    byAppleClick = SignInActivityOnCreateClosure1x1x1x1x1x16(activity),
                                    byLoginClick = SignInActivityOnCreateClosure1x1x1x1x1x17(activity),
                                    switchLoginRegisterClick = SignInActivityOnCreateClosure1x1x1x1x1x18(activity)
                                )

                                // вызываю колбэк с небольшой задержкой
                                val callback = remember(showSupport) {
                                    // Remembering with `showSupport` as key reuses one callback
                                    // object while the same state instance is in use. It is
                                    // rebuilt only when a new state is created.
                                    SignInActivityOnCreateClosure1x1x1x1x1x19x1(showSupport)
                                }
                                // Posts to the main looper with a 100 ms delay. The post is made
                                // each time this branch is composed, not only on first entry.
                                Handler(Looper.getMainLooper()).postDelayed({ callback.invoke() }, 100L)
                            } else {
                                val showSupport = remember { mutableStateOf(false) }

                                SignInScreen(
                                    enterType = 1,
                                    visible = showSupport,
                                    byGoogleClick = SignInActivityOnCreateClosure1x1x1x1x1x8(activity),
                                    byAppleClick = SignInActivityOnCreateClosure1x1x1x1x1x9(activity),
                                    byLoginClick = SignInActivityOnCreateClosure1x1x1x1x1x10(activity),
                                    onRestorePassClick = SignInActivityOnCreateClosure1x1x1x1x1x11(activity),
                                    switchLoginRegisterClick = SignInActivityOnCreateClosure1x1x1x1x1x12(activity),
                                    remindClick = SignInActivityOnCreateClosure1x1x1x1x1x13(activity)
                                )

                                // вызываю колбэк с небольшой задержкой
                                val callback = remember(showSupport) {
                                    SignInActivityOnCreateClosure1x1x1x1x1x14x1(showSupport)
                                }
                                Handler(Looper.getMainLooper()).postDelayed({ callback.invoke() }, 100L)
                            }
                        }

                        is AuthViewState.Idle -> {
                            // Idle is reached after authentication; onSignedIn is only reported
                            // when completeSignIn(true) returns true. This runs in an effect, once
                            // per entry into Idle, so recompositions while still Idle do not call
                            // completeSignIn again.
                            LaunchedEffect(Unit) {
                                // `navigateToNextScreen(true)` returns a Boolean. The users
                                // manager is notified only when it returns `true`, and nothing
                                // else happens on `false`.
                                if (activity.navigateToNextScreen(true)) {
                                    // The users manager is looked up through the application
                                    // component at the moment of the call, not held as a field.
                                    DalreTra.getAppComponent().getUsersManager().onSessionAuthorized()
                                }
                            }
                        }

                        is AuthViewState.EnterLoginAndPassword -> {
                            // Sign-up passes `loginScreen = false` with a register-next handler.
                            // Sign-in passes `loginScreen = true` with login and forget-password
                            // handlers. Both branches read the field errors from the current
                            // state.
                            if ((viewState as AuthViewState.EnterLoginAndPassword).isSigningUp) {
                                val showSupport = remember { mutableStateOf(false) }

                                val loginError = (viewState as AuthViewState.EnterLoginAndPassword).loginError
                                val passwordError = (viewState as AuthViewState.EnterLoginAndPassword).passwordError

                                LogInScreen(
                                    visible = showSupport,
                                    onRegisterNextClick = SignInActivityOnCreateClosure1x1x1x1x1x20(activity),
                                    onBackClick = SignInActivityOnCreateClosure1x1x1x1x1x21(activity),
                                    onGoToLoginClick = SignInActivityOnCreateClosure1x1x1x1x1x22(activity),
                                    onPasswordChange = SignInActivityOnCreateClosure1x1x1x1x1x23(activity),
                                    onLoginChange = SignInActivityOnCreateClosure1x1x1x1x1x24(activity),
                                    loginError = loginError,
                                    passError = passwordError,
                                    loginScreen = false
                                )

                                // вызываю колбэк с небольшой задержкой
                                val callback = remember(showSupport) {
                                    SignInActivityOnCreateClosure1x1x1x1x1x25x1(showSupport)
                                }
                                // This variant waits 200 ms, twice the delay used on the start
                                // screens.
                                Handler(Looper.getMainLooper()).postDelayed({ callback.invoke() }, 200L)
                            } else {
                                val showSupport = remember { mutableStateOf(false) }

                                val loginError = (viewState as AuthViewState.EnterLoginAndPassword).loginError
                                val passwordError = (viewState as AuthViewState.EnterLoginAndPassword).passwordError

                                LogInScreen(
                                    visible = showSupport,
                                    onLoginClick = SignInActivityOnCreateClosure1x1x1x1x1x26(activity),
                                    onBackClick = SignInActivityOnCreateClosure1x1x1x1x1x27(activity),
                                    onGoToLoginClick = SignInActivityOnCreateClosure1x1x1x1x1x28(activity),
                                    onForgetClick = SignInActivityOnCreateClosure1x1x1x1x1x29(activity),
                                    onPasswordChange = SignInActivityOnCreateClosure1x1x1x1x1x30(activity),
                                    onLoginChange = SignInActivityOnCreateClosure1x1x1x1x1x31(activity),
                                    loginError = loginError,
                                    passError = passwordError,
                                    loginScreen = true
                                )

                                // вызываю колбэк с небольшой задержкой
                                val callback = remember(showSupport) {
                                    SignInActivityOnCreateClosure1x1x1x1x1x32x1(showSupport)
                                }
                                // As in the sign-up branch, a 200 ms delay is posted on each
                                // composition of this branch.
                                Handler(Looper.getMainLooper()).postDelayed({ callback.invoke() }, 200L)
                            }
                        }

                        is AuthViewState.EnterEmail -> {
                            // `emailError` is always `null` here, so only the terms-of-use error
                            // from the state is shown. The mailing-consent change goes straight to
                            // the view model rather than through a handler object.
                            EmailScreen(
                                onRegisterClick = SignInActivityOnCreateClosure1x1x1x1x1x33(activity),
                                onBackClick = SignInActivityOnCreateClosure1x1x1x1x1x34(activity),
                                onPolicyClick = SignInActivityOnCreateClosure1x1x1x1x1x36(activity),
                                onTermClick = SignInActivityOnCreateClosure1x1x1x1x1x35(activity),
                                onEmailChange = SignInActivityOnCreateClosure1x1x1x1x1x37(activity),
                                onTermCheck = SignInActivityOnCreateClosure1x1x1x1x1x38(activity),
                                onMailingCheck = { activity.viewModel.onConsentToMailingChanged(it) },
                                email = (viewState as AuthViewState.EnterEmail).email,
                                emailError = null,
                                politicError = (viewState as AuthViewState.EnterEmail).isTermsOfUseError,
                                isConsentToMailing = (viewState as AuthViewState.EnterEmail).isConsentToMailing
                            )
                        }

                        is AuthViewState.UserLinking -> {
                            // Shown for a single linking candidate. The screen gets the state's
                            // `user` plus proceed, close, password-change and forget-password
                            // handlers.
                            AccountsUniteConfirmScreen(
                                onProceedClick = SignInActivityOnCreateClosure1x1x1x1x1x1(activity),
                                onCloseClick = SignInActivityOnCreateClosure1x1x1x1x1x2(activity),
                                onPasswordChange = SignInActivityOnCreateClosure1x1x1x1x1x3(activity),
                                onForgetClick = SignInActivityOnCreateClosure1x1x1x1x1x4(activity),
                                user = (viewState as AuthViewState.UserLinking).user
                            )
                        }

                        is AuthViewState.UserLinkingList -> {
                            // Shown when several accounts can be linked. `selectedUserIndex` from
                            // the state marks the current choice among `usersToLink`.
                            AccountsUniteInit(
                                onProceedClick = SignInActivityOnCreateClosure1x1x1x1x1x5(activity),
                                onSelectClick = SignInActivityOnCreateClosure1x1x1x1x1x6(activity),
                                onCloseClick = SignInActivityOnCreateClosure1x1x1x1x1x7(activity),
                                selectedIndex = (viewState as AuthViewState.UserLinkingList).selectedUserIndex,
                                user = (viewState as AuthViewState.UserLinkingList).user,
                                usersToLink = (viewState as AuthViewState.UserLinkingList).usersToLink
                            )
                        }

                        else -> {}
                    }
                }

                // Placed after the `Column` in the same `Box`, so it draws above the screens. It
                // is aligned to the bottom centre regardless of the column's centring.
                SnackbarHost(
                    hostState = snackBarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    snackbar = { data -> Snackbar(data) }
                )

                // `isLoading` is read from the base state type, so no cast is needed. The bars are
                // hidden or shown on every composition according to this flag.
                if (viewState.isLoading) {
                    ZenUtils.hideSystemBars(activity, true)

                    // `UserLinkingList` gets the "sending" text. `UserLinking` and every other
                    // state get the "loading" text, so those two branches yield the same string.
                    val message = when (viewState) {
                        is AuthViewState.UserLinkingList -> {
                            stringResource(R.string.signIn_sending)
                        }

                        is AuthViewState.UserLinking -> {
                            stringResource(R.string.signIn_loading)
                        }

                        else -> {
                            stringResource(R.string.signIn_loading)
                        }
                    }

                    // Composed last in the `Box`, so the progress indicator and its message draw
                    // over both the screens and the snackbar host.
                    DisplayCircularProgressBar(message)
                } else {
                    ZenUtils.showSystemBars(activity)
                }

                // The effect restarts whenever either key stops being equal to its previous value.
                // The block receives the state holder rather than a snapshot of `viewState`, so it
                // can read the current state at the moment it runs.
                LaunchedEffect(
                    viewState.snackBarError,
                    SignInActivityOnCreateClosure1x1x1x1x2(viewStateHolder, coroutineScope, snackBarHostState)
                )
            }
        }
    }
}
