/*
 * A zero-argument callback that only ever sets the shared Compose flag to true, which recomposes
 * the places that read it.
 */
package ru.dalretra.android.presentation.view.auth

import androidx.compose.runtime.MutableState

internal class SignInActivityOnCreateClosure1x1x1x1x1x14x1(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showVisibleFlag()
    }

    private fun showVisibleFlag() {
        visible.value = true
    }
}
