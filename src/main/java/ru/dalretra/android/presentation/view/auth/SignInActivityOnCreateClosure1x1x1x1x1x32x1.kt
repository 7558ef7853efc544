/*
 * Sets the captured Compose state to true when called; calling it again leaves it true.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInActivityOnCreateClosure1x1x1x1x1x32x1(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { visible.value = true }
}
