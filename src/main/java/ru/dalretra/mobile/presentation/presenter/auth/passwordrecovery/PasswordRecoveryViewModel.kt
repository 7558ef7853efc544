/*
 * Drives the password recovery screen. The user edits the login in the EnterLogin state, and the
 * send click runs authService.verifyCode in the given scope. The result either sets a snackbar
 * message or switches the screen to MessageSent. A ProgressAnimator on the same scope sets
 * isLoading through its listener while the request runs.
 */
package ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.auth.AuthState
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.mobile.platform.wrapStateFlow
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.ProgressAnimator
import ru.dalretra.mobile.util.Either

class PasswordRecoveryViewModel(
    private val scope: CoroutineScope,
    private val authService: AuthService,
    private val resources: LocalizedStrings,
    private val locale: Locale2,
) {
    /**
     * Starts with an empty login, not loading, and no error.
     */
    private val mutableState = MutableStateFlow<ViewState>(ViewState.EnterLogin("", false, null))
    val state = mutableState.wrapStateFlow()
    private val animator = ProgressAnimator(
        scope,
        object : ProgressAnimator.Listener {
            // Both listener callbacks change only an EnterLogin state; any other state, such as
            // MessageSent, is written back unchanged.
            override fun onShow() {
                state.value.let {
                    mutableState.value = if (it is ViewState.EnterLogin) it.copy(isLoading = true) else it
                }
            }

            override fun onHide() {
                state.value.let { mutableState.value = if (it is ViewState.EnterLogin) it.copy(isLoading = false) else it }
            }
        },
    )

    fun onLoginChanged(login: String) {
        (state.value as? ViewState.EnterLogin)?.let {
            // Whitespace is removed, so " a b " becomes "ab", and any shown error is cleared on
            // each edit.
            mutableState.value = it.copy(login = login.filterNot { it.isWhitespace() }, snackBarError = null)
        }
    }

    fun onSendButtonClick() {
        state.value.let {
            // A click does nothing outside EnterLogin or while the animator reports that it is
            // running.
            if (it is ViewState.EnterLogin && !animator.isRunning) {
                scope.launch {
                    animator.start()
                    // The locale is passed as its string form; the new state below copies the
                    // EnterLogin captured at click time.
                    val result = authService.verifyCode(it.login, locale.toString())
                    animator.stop()
                    // On Left the login screen stays with a snackbar message chosen by the
                    // AuthState kind; on Right it moves to MessageSent.
                    mutableState.value = when (result) {
                        is Either.Left -> it.copy(
                            snackBarError = when (result.value) {
                                is AuthState.Success -> resources.getString("recoverPassword_invalidLoginOrEmailError")
                                is AuthState.Error -> resources.getString("recoverPassword_userWithoutEmailError")
                                else -> resources.getString("error_badConnection")
                            },
                        )
                        is Either.Right -> ViewState.MessageSent(result.value)
                    }
                }
            }
        }
    }
}
