package ru.dalretra.mobile.presentation.presenter.wizardtutorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizardtutorial.analytics.AnalyticsState

/**
 * Unlike the sibling closures, this never finishes normally: it ends only by cancellation or by an
 * exception when the flow completes.
 */
internal class WizardTutorialViewModelPrepareStepClosure6(
    private val viewModel: AnalyticsState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The predicate never matches, so this suspends for as long as the flow keeps emitting.
        viewModel.flow.first { false }
    }
}
