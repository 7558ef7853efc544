/*
 * Each call returns a new Compose state that starts as an empty string, so callers never share
 * one.
 */
package ru.dalretra.android.presentation.view.auth.passwordrecovery

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ResetAccessEmailState : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
