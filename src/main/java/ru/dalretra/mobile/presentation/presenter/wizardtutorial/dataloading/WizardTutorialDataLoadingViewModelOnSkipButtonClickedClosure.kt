/*
 * Handles a skip click against the summary state captured when this handler was built, not the
 * live state. Under the shared mutex, it skips bank connection only if a connect-bank step exists
 * and is current.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.wizardtutorial.WizardTutorialStep
import unnamed.SummaryState

/**
 * Skips bank connection step if currently actionable.
 */
internal class WizardTutorialDataLoadingViewModelOnSkipButtonClickedClosure(
    private val viewModel: WizardTutorialDataLoadingViewModel,
    private val state: SummaryState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        if (!mutex.tryLock()) return
        try {
            val bankStep = state.steps.firstOrNull { it.type == WizardTutorialStep.CONNECT_BANK }
            // A missing step gives null here, which never equals CURRENT, so nothing is skipped.
            if (bankStep?.state == WizardTutorialDataLoadingViewState.Summary.StepState.CURRENT) {
                viewModel.skipBankConnection()
            }
        } finally {
            mutex.unlock()
        }
    }
}
