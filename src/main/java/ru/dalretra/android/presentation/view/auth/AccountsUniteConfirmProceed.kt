/*
 * Click handler that reads passwordState.value at the moment of the click and passes it to
 * onProceedClick.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class AccountsUniteConfirmProceed(private val onProceedClick: (String) -> Unit, private val passwordState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        onProceedClick(passwordState.value)
    }
}
