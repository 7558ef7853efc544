/*
 * A no-op checked-change callback that ignores the Boolean it receives.
 */
package ru.dalretra.android.presentation.view.auth

internal object SignInScreenEmailScreenClosure5 : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {

    }
}
