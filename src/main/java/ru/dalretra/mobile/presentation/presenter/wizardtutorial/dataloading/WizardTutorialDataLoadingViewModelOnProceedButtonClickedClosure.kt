/*
 * Handles a proceed click by acting on the state the view model currently holds. Work runs under
 * the view model's mutex, which the skip handler also takes, so a click that arrives while the
 * lock is held is dropped rather than queued. Summary advances to the current step, loading and
 * error move on toward categories, connect-bank logs the tap and opens a screen through the
 * router, and completed emits a navigation event.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.CompletedState
import unnamed.ConnectBankState
import unnamed.Consumer
import unnamed.ErrorHandler
import unnamed.ErrorState
import unnamed.LoadingState
import unnamed.NavigationEvent
import unnamed.SummaryState
import unnamed.Wrapper

/**
 * Handles proceed behavior for different summary states.
 */
internal class WizardTutorialDataLoadingViewModelOnProceedButtonClickedClosure(
    private val viewModel: WizardTutorialDataLoadingViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = viewModel.mutex
        if (!mutex.tryLock()) return
        try {
            when (val state = viewModel.stateHolder.state.value) {
                is SummaryState -> {
                    // Null when no step is marked CURRENT, and proceedToStep then receives null.
                    val currentStep = state.steps.firstOrNull { it.state == WizardTutorialDataLoadingViewState.Summary.StepState.CURRENT }
                    viewModel.proceedToStep(currentStep)
                }

                is LoadingState -> viewModel.proceedWithCategories()

                is ConnectBankState -> {
                    viewModel.logger.log("guide_s1_connectb_desc_connect.tap", null)
                    // With no router, the tap is still logged but nothing opens.
                    viewModel.router?.let { router ->
                        val navigator = router.navigator
                        navigator.host.open(Wrapper(Consumer(3), 4), ErrorHandler(5))
                    }
                }

                is ErrorState -> viewModel.proceedToCategories()

                is CompletedState -> viewModel.navigationEvents.emit(NavigationEvent)
            }
        } finally {
            mutex.unlock()
        }
    }
}
