/*
 * A no-op text callback that ignores whatever string it receives.
 */
package ru.dalretra.android.presentation.view.auth

internal object SignInScreenLogInScreenClosure6 : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
