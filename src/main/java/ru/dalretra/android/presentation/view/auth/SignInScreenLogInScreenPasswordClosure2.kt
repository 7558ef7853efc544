/*
 * Supplies a new password text state that starts as an empty string, one per call.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SignInScreenLogInScreenPasswordClosure2 : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
