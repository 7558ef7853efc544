/*
 * Builds two Compose screens for linking accounts: a selection screen over a user and the accounts
 * that can be linked to it, and a password confirmation screen. Both share one pattern: a Surface
 * with a pinned top app bar that has a close icon, then a full-size content area and a
 * bottom-aligned action area drawn over it. The content appears only after a 200 ms main-thread
 * post acts on the shared visible state. Both areas read visible.value, so they recompose together
 * when that state changes. The password text lives in one MutableState that the confirm screen's
 * content and its sign-in button both use, read and written through getPassword and setPassword.
 */
package ru.dalretra.android.presentation.view.auth

import android.os.Handler
import android.os.Looper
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale
import ru.dalretra.android.R
import ru.dalretra.android.presentation.view.theme.NavigationIconType
import ru.dalretra.android.presentation.view.theme.ZenColor
import ru.dalretra.android.presentation.view.theme.ZenTopAppBarDefaults
import ru.dalretra.android.presentation.view.theme.ZenTopAppBar
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.service.auth.AuthFlowUser

/**
 * Shows the selection screen: the content area gets the user, the accounts to link, the selected
 * index, the date format and onSelectClick, and the bottom area gets the click callbacks. A caller
 * that passes its own visible state can observe or drive when the content appears; the default is
 * a fresh state that starts false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountsUniteInit(
    onProceedClick: () -> Unit,
    onSelectClick: (Int) -> Unit,
    onCloseClick :() -> Unit = {},
    selectedIndex :Int,
    user: AuthFlowUser,
    usersToLink: List<AuthFlowUser>,
    locale: Locale = ZenUtils.getDefaultLocale(),
    visible: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // Rebuilt on every recomposition with the given locale, so dates show as day.month.four-digit
    // year whatever the locale.
    val dateFormat = SimpleDateFormat("dd.MM.yyyy", locale)
    Surface(color = MaterialTheme.colorScheme.surface, contentColor = MaterialTheme.colorScheme.onSurface) {
        val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
        // A new Handler is created on each recomposition, but the effect below keeps the one it
        // captured when it last started, so posting and removal use the same Handler.
        val handler = Handler(Looper.getMainLooper())
        // Keyed on the visible instance, so the callback is rebuilt only when a different
        // MutableState is passed, not when its value changes.
        val showContent: () -> Unit = remember(visible) {
            AccountsUniteScreenAccountsUniteInitClosure3x1x1(visible)
        }
        // show the content after a short delay
        DisposableEffect(visible) {
            val showRunnable = Runnable { showContent() }
            // The effect is keyed on visible, so this post happens once per state instance rather
            // than on every recomposition.
            handler.postDelayed(showRunnable, 200L)
            // Removing the runnable when the effect is disposed stops it from firing after the
            // screen leaves composition or after visible is swapped for another state.
            onDispose { handler.removeCallbacks(showRunnable) }
        }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            ZenTopAppBar(
                title = stringResource(id = R.string.signInLinking_title),
                colors = ZenTopAppBarDefaults.secondaryColors(),
                scrollBehavior = scrollBehavior,
                navigationIconType = NavigationIconType.Close,
                onNavigationIconClick = remember(onCloseClick) {
                    // Remembered per onCloseClick, so the app bar gets the same callback object
                    // until the caller passes a new one.
                    AccountsUniteScreenAccountsUniteInitClosure3x2x1x1(onCloseClick)
                }
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 8.dp)
                    .background(color = ZenColor.background)
            ) {
                // Reading visible.value here subscribes this scope to the state, so the content
                // recomposes when the delayed post takes effect. The lambda builds a new content
                // object and calls it on each invocation.
                TitleEnterAnimation(
                    visible.value,
                    100,
                    { AccountsUniteScreenAccountsUniteInitClosure3x2x2x1(
                        scrollBehavior,
                        user,
                        usersToLink,
                        selectedIndex,
                        dateFormat,
                        onSelectClick
                    )() }
                )
                // Pinned to the bottom of the outer Box, so this area overlays the lower part of
                // the content rather than following it.
                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(start = 24.dp, end = 24.dp, bottom = 16.dp)
                ) {
                    EnterAnimation(
                        visible.value,
                        100,
                        { AccountsUniteScreenAccountsUniteInitClosure3x2x2x2x1(
                            user,
                            onSelectClick,
                            onProceedClick,
                            usersToLink
                        )() }
                    )
                }
            }
        }
    }
}

/**
 * Shows the password confirmation screen for the given user. The entered text is held locally and
 * passed both to the content and to the sign-in button, so onProceedClick can receive the current
 * password.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountsUniteConfirmScreen(
    onProceedClick: (String) -> Unit,
    onCloseClick :() -> Unit = {},
    onPasswordChange: (String) -> Unit = {},
    onForgetClick: () -> Unit = {},
    user: AuthFlowUser,
    visible: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // remember keeps the text across recompositions but not across a configuration change, and it
    // starts as an empty string.
    val passwordState = remember { mutableStateOf("") }
    Surface(color = MaterialTheme.colorScheme.surface, contentColor = MaterialTheme.colorScheme.onSurface) {
        val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
        val handler = Handler(Looper.getMainLooper())
        val showContent: () -> Unit = remember(visible) {
            AccountsUniteScreenAccountsUniteConfirmScreenClosure5x1x1(visible)
        }
        // show the content after a short delay
        DisposableEffect(visible) {
            val showRunnable = Runnable { showContent() }
            handler.postDelayed(showRunnable, 200L)
            onDispose { handler.removeCallbacks(showRunnable) }
        }
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            ZenTopAppBar(
                title = stringResource(id = R.string.signInLinking_title),
                colors = ZenTopAppBarDefaults.secondaryColors(),
                scrollBehavior = scrollBehavior,
                navigationIconType = NavigationIconType.Close,
                onNavigationIconClick = remember(onCloseClick) {
                    AccountsUniteScreenAccountsUniteConfirmScreenClosure5x2x1x1(onCloseClick)
                }
            )
            // Together with the Box's 8 dp top padding this puts a 24 dp gap under the app bar,
            // compared with 8 dp on the selection screen.
            Spacer(modifier = Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 8.dp)
                    .background(color = ZenColor.background)
            ) {
                TitleEnterAnimation(
                    visible.value,
                    100,
                    { AccountsUniteConfirmDrawContent(
                        scrollBehavior,
                        onProceedClick,
                        passwordState,
                        onPasswordChange,
                        onForgetClick,
                        user
                    )() }
                )
                Box(
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(start = 24.dp, end = 24.dp, bottom = 16.dp)
                ) {
                    // Gets the same passwordState instance as the content above, so the button
                    // sees whatever the content has stored.
                    EnterAnimation(
                        visible.value,
                        100,
                        { AccountsUniteConfirmDrawSignInButton(
                            onProceedClick,
                            passwordState
                        )() }
                    )
                }
            }
        }
    }
}

// Accessors for the password state used by the confirm screen content
internal fun getPassword(passwordState: MutableState<String>): String = passwordState.value

/**
 * Writing the state makes every composable that reads passwordState.value recompose with the new
 * text.
 */
internal fun setPassword(passwordState: MutableState<String>, password: String) {
    passwordState.value = password
}
