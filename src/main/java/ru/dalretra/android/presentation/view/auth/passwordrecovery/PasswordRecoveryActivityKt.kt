/*
 * Renders the password recovery screen from a presenter view state held in a Compose State, so
 * each change of that state recomposes it. EnterLogin shows the access reset form, and MessageSent
 * shows the sent-email screen with the address taken from the state. Any other state leaves the
 * column empty. Over the content sit a bottom snackbar host for errors carried by EnterLogin and a
 * progress overlay while that state is loading, with system bar visibility passed back through
 * setSystemBarsVisibility.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.auth.DisplayCircularProgressBar
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery.ViewState as PasswordRecoveryViewState

@Composable
internal fun Screen(
    state: State<PasswordRecoveryViewState>,
    animated: Boolean = true,
    onSendClick: (String) -> Unit,
    onCloseClick: () -> Unit,
    setSystemBarsVisibility: (Boolean) -> Unit,
) {
    // Remembered so queued snackbars survive recomposition; the scope is tied to this composable
    // and is cancelled when it leaves composition.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    Box(modifier = Modifier.background(ZenColor.background), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (state.value) {
                is PasswordRecoveryViewState.EnterLogin -> {
                    // Starts hidden only when animated; with animated false the form shows on the
                    // first frame and no delayed post is made.
                    val visible = remember { mutableStateOf(!animated) }
                    ResetAccessScreen(visible, onSendClick, onCloseClick)

                    // When animated, the content becomes visible after a short delay
                    if (animated) {
                        val handler = Handler(Looper.getMainLooper())
                        val show = remember(visible) { { visible.value = true } }
                        // After 200 ms on the main thread visible flips to true, which lets the
                        // content run its entrance; remember(visible) keeps one lambda per visible
                        // state object.
                        handler.postDelayed(show, 200)
                    }
                }
                is PasswordRecoveryViewState.MessageSent -> {
                    val visible = remember { mutableStateOf(!animated) }
                    // The cast is needed because state.value is an interface property read twice,
                    // so Kotlin cannot smart-cast it from the when branch.
                    EmailSentScreen((state.value as PasswordRecoveryViewState.MessageSent).email, visible, onCloseClick)

                    if (animated) {
                        val handler = Handler(Looper.getMainLooper())
                        val show = remember(visible) { { visible.value = true } }
                        handler.postDelayed(show, 200)
                    }
                }
                else -> {
                }
            }
        }

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        ) {
            Snackbar(
                snackbarData = it
            )
        }

        if (state.value is PasswordRecoveryViewState.EnterLogin) {
            if ((state.value as PasswordRecoveryViewState.EnterLogin).isLoading) {
                // Bars are hidden while the progress overlay covers the screen and restored once
                // loading ends.
                setSystemBarsVisibility(false)
                DisplayCircularProgressBar(stringResource(R.string.signIn_sending))
            } else {
                setSystemBarsVisibility(true)
            }
            // Keyed on the error, so the effect reruns only when the message changes; the same
            // message again, or null, shows nothing new.
            LaunchedEffect((state.value as? PasswordRecoveryViewState.EnterLogin)?.snackBarError) {
                val error = (state.value as PasswordRecoveryViewState.EnterLogin).snackBarError
                if (error != null) {
                    // Launched in the composable's scope, so a key change that restarts this
                    // effect does not cancel a snackbar already showing.
                    scope.launch {
                        snackbarHostState.showSnackbar(error)
                    }
                }
            }
        }
    }
}
