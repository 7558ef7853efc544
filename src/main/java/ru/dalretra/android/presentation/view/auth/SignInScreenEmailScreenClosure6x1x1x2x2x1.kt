/*
 * Writes the new checked value into the shared Compose state, so composables that read it
 * recompose with that value.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInScreenEmailScreenClosure6x1x1x2x2x1(
    private val checkedState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        checkedState.value = checked
    }
}
