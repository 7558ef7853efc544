/*
 * A zero-argument callback that sets the shared Compose flag to true; it never sets it back to
 * false.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInActivityOnCreateClosure1x1x1x1x1x25x1(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showVisibleFlagOnce()
    }

    private fun showVisibleFlagOnce() {
        visible.value = true
    }
}
