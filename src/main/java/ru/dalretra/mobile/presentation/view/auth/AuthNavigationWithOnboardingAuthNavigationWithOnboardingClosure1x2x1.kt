/*
 * Callback that, when invoked, asks the held navigator to go to OnboardingRoute.next, passing
 * navigate options built from 17.
 */
package ru.dalretra.mobile.presentation.view.auth

import unnamed.NavigateOptions
import unnamed.Navigator
import unnamed.OnboardingRoute

internal class AuthNavigationWithOnboardingAuthNavigationWithOnboardingClosure1x2x1(private val receiver: Navigator) : Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            OnboardingRoute.next,
            NavigateOptions(17)
        )
    }
}
