/*
 * EnterLogin holds the editable form, and MessageSent holds the string from a successful
 * verifyCode result.
 */
package ru.dalretra.mobile.presentation.presenter.auth.passwordrecovery

sealed class ViewState {
    data class EnterLogin(
        val login: String,
        val isLoading: Boolean,
        val snackBarError: String?,
    ) : ViewState()

    data class MessageSent(val email: String) : ViewState()
}
