/*
 * No-argument callback that flips the shared showPass state. It reads the state through isShowPass
 * and writes the negation through updateShowPass.
 */
package ru.dalretra.android.presentation.view.theme

import androidx.compose.runtime.MutableState

internal class TextFieldsPasswordTextFieldClosure6x1x1(private val showPass: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        toggleShowPass()
    }

    private fun toggleShowPass() = updateShowPass(showPass, !isShowPass(showPass))
}
