/*
 * Forwards each new text to onPasswordChange first, then stores it in passwordState. While
 * onPasswordChange("ab") runs, the state still holds the previous "a".
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class AccountsUniteConfirmOnPasswordInput(private val onPasswordChange: (String) -> Unit, private val passwordState: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        onPasswordChange(it)
        passwordState.value = it
    }
}
