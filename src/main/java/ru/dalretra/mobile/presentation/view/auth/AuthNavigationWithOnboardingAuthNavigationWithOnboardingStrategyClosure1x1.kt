/*
 * Callback that, when invoked, asks the held navigator to go to OnboardingRoute.previous, passing
 * navigate options built from 20.
 */
package ru.dalretra.mobile.presentation.view.auth

import unnamed.NavigateOptions
import unnamed.Navigator
import unnamed.OnboardingRoute

internal class AuthNavigationWithOnboardingAuthNavigationWithOnboardingStrategyClosure1x1(private val receiver: Navigator) : Function0<Unit> {
    override fun invoke() {
        receiver.navigate(
            OnboardingRoute.previous,
            NavigateOptions(20)
        )
    }
}
