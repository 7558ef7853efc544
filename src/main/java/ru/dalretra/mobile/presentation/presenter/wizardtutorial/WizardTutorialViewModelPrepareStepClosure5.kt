package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.analytics.AnalyticsState

// Waits until the analytics view model has a view state.
internal class WizardTutorialViewModelPrepareStepClosure5(
    private val viewModel: AnalyticsState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Returns on the first non-null state and ignores it. A flow that completes while still null
     * makes first throw NoSuchElementException.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.flow.first { it != null }
    }
}
