/*
 * Emits a new AnalyticsScreenOpened instance into the view model's events each time it runs; the
 * coroutine scope argument goes unused.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.analytics

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsScreenOpened

internal class WizardTutorialAnalyticsViewModelOnCreateClosure(
    private val viewModel: WizardTutorialAnalyticsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.events.emit(AnalyticsScreenOpened())
    }
}
