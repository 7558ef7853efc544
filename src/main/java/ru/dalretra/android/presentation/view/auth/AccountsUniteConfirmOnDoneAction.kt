/*
 * Handles the keyboard Done action. It reads passwordState.value at call time and passes it to
 * onProceedClick, and it does not use the KeyboardActionScope.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class AccountsUniteConfirmOnDoneAction(private val onProceedClick: (String) -> Unit, private val passwordState: MutableState<String>) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        onProceedClick(passwordState.value)
    }
}
