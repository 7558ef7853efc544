/*
 * Responds to a step click by showing an error for that step, with a fixed localized string looked
 * up by key. It takes no mutex, so it runs even while a proceed or skip handler holds the lock.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import ru.dalretra.mobile.infrastructure.resources.StringResources

/**
 * Shows a transient message explaining why the clicked step cannot be opened.
 */
internal class WizardTutorialDataLoadingViewModelOnStepClickedClosure(
    private val viewModel: WizardTutorialDataLoadingViewModel,
    private val currentStep: WizardTutorialStep,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.showStepError(
            currentStep,
            (viewModel.resourceProvider as StringResources).getString("guideDataLoadingSummary_errorOptionCategoriesLocked"),
        )
    }
}
