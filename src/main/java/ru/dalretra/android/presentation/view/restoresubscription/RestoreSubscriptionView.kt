/*
 * Declares the screen's user-action callbacks. Every method except onEmailChanged has an empty
 * default body, so implementers must supply it.
 */
package ru.dalretra.android.presentation.view.restoresubscription

import ru.dalretra.mobile.domain.service.auth.AuthenticationProvider

interface RestoreSubscriptionView {
    fun onClose() {}
    fun onRestorePurchase() {}
    fun onRetry() {}
    fun onEmailChanged(emailInput: String)
    fun onProviderLogin(provider: AuthenticationProvider, login: String) {}
}
