/*
 * Writes the checked value into politicCheckedState and then passes the same value to onTermCheck.
 * Because the state is set first, the listener runs after the state already holds the new value.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInScreenEmailScreenClosure6x1x1x2x3x1(
    private val politicCheckedState: MutableState<Boolean>,
    private val onTermCheck: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        politicCheckedState.value = checked
        onTermCheck(checked)
    }
}
