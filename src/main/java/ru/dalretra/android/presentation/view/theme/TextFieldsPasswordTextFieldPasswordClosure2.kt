/*
 * Each call creates a new MutableState holding an empty string, so no two callers share it.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TextFieldsPasswordTextFieldPasswordClosure2 : () -> MutableState<String> {

    override fun invoke() = mutableStateOf("")
}
