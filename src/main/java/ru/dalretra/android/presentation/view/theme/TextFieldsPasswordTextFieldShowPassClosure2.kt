/*
 * Each call creates a new MutableState set to false, so callers never share one.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TextFieldsPasswordTextFieldShowPassClosure2 : () -> MutableState<Boolean> {

    override fun invoke() = mutableStateOf(false)
}
