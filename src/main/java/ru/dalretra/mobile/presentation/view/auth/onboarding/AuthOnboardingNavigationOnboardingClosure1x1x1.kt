/*
 * Suspending block meant to run inside a coroutine. It collects the presenter's state and hands
 * each emitted state to an OnboardingStateCollector built with the dismiss callback and the
 * navigator, staying suspended while collection lasts.
 */
package ru.dalretra.mobile.presentation.view.auth.onboarding

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.auth.AuthOnboardingPresenter
import unnamed.BalanceCorrectionTypeCallback
import unnamed.Navigator
import unnamed.OnboardingStateCollector

internal class AuthOnboardingNavigationOnboardingClosure1x1x1(
    private val viewModel: AuthOnboardingPresenter,
    private val onDismiss: BalanceCorrectionTypeCallback,
    private val navStack: Navigator,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.state.collect(OnboardingStateCollector(0, onDismiss, navStack))
    }
}
