/*
 * Sends the analytics event "guide_intro.open" with no parameters, then emits IntroStarted to the
 * view model's events, so the analytics call always comes first.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.intro

import kotlinx.coroutines.CoroutineScope
import unnamed.IntroStarted

internal class WizardTutorialIntroViewModelOnCreateClosure(
    private val viewModel: WizardTutorialIntroViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.analytics.sendEvent("guide_intro.open", null)
        viewModel.events.emit(IntroStarted)
    }
}
