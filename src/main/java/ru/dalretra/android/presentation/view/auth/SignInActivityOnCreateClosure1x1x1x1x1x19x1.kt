/*
 * A zero-argument callback that sets the shared Compose flag to true and never clears it.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInActivityOnCreateClosure1x1x1x1x1x19x1(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showVisibleFlagAgain()
    }

    private fun showVisibleFlagAgain() {
        visible.value = true
    }
}
