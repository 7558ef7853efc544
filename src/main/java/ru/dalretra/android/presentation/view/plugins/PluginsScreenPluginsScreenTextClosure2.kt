/*
 * Hands out a new empty string Compose state on every call.
 */
package ru.dalretra.android.presentation.view.plugins

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PluginsScreenPluginsScreenTextClosure2 : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
