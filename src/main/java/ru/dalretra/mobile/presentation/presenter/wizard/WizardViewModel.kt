package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import ru.dalretra.android.domain.interactor.wizard.WizardStep
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewState
import ru.dalretra.mobile.presentation.presenter.wizard.currency.WizardCurrencyState
import ru.dalretra.mobile.presentation.presenter.wizard.poll.WizardPollState
import ru.dalretra.mobile.presentation.presenter.wizard.setup.WizardSetupState
import ru.dalretra.mobile.presentation.presenter.wizard.smsparsing.WizardSmsParsingState
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.SubscriptionState
import ru.dalretra.mobile.presentation.presenter.wizard.subscription.WizardSubscriptionVariants

/**
 * Leads through the wizard steps in WizardStep order. Each step is shown loading until its view
 * model has a state, and the wizard moves on once that view model reaches its final state; steps
 * without a view model are passed over. The step reached is stored, so a restart resumes there.
 */
class WizardViewModel(
    private val scope: CoroutineScope,
    private val interactor: WizardInteractor2,
    private val viewModelProvider: WizardViewModelProvider
) {
    /** A step being shown: stepJob ends when its view model has loaded, job when the step is done. */
    internal class StepState(val step: WizardStep, val viewModel: Any?, val stepJob: Job, val job: Job)

    internal val mutableState = MutableSharedFlow<WizardViewState>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val state: Flow<WizardViewState> = mutableState

    internal var currentStepIndex = 0
        set(value) {
            field = value
            interactor.setCurrentStep(value)
        }

    internal fun stepAt(index: Int): WizardStep? = WizardStep.values().getOrNull(index)

    fun start() {
        currentStepIndex = interactor.getCurrentStep() ?: 0
        prepareStep()
    }

    private fun prepareStep() {
        val step = stepAt(currentStepIndex) ?: return finishWizard()
        val stepState = when (step) {
            WizardStep.ChooseCurrency -> viewModelProvider.currencyViewModel.let { vm ->
                vm.onCreate()
                launchStep(step, vm, { vm.state.first { it != null } }, { vm.state.first { it is WizardCurrencyState.WizardCurrencyStateSelected } })
            }
            WizardStep.Poll -> viewModelProvider.pollViewModel.let { vm ->
                vm.onCreate()
                launchStep(step, vm, { vm.state.first { it != null } }, { vm.state.first { it is WizardPollState.WizardPollStateAnswered } })
            }
            WizardStep.Connection -> viewModelProvider.connectionViewModel.let { vm ->
                vm.onCreate()
                // The connection step ends in Loading once accounts sync or the user skips.
                launchStep(step, vm, { vm.state.first { it != null } }, { vm.state.first { it is WizardConnectionViewState.Loading } })
            }
            WizardStep.SmsParsing -> viewModelProvider.smsParsingViewModel.let { vm ->
                vm.onCreate()
                launchStep(step, vm, { vm.state.first { it != null } }, { vm.state.first { it is WizardSmsParsingState.Completed } })
            }
            WizardStep.Setup -> viewModelProvider.setupViewModel.let { vm ->
                vm.onCreate()
                launchStep(step, vm, { vm.state.first { it != null } }, { vm.state.first { it is WizardSetupState.Ready } })
            }
            WizardStep.Subscription -> viewModelProvider.subscriptionViewModel.let { vm ->
                vm.checkWizardSubscriptionVariant()
                launchStep(step, vm, { vm.variants.first { it != null } }) {
                    // Without variants there is nothing to offer and the step ends at once.
                    if (vm.variants.first { it != null } != WizardSubscriptionVariants.NONE) {
                        vm.content.first { it is SubscriptionState.Unavailable }
                    }
                }
            }
            else -> null
        } ?: return proceedTo(currentStepIndex + 1)
        mutableState.tryEmit(WizardViewState.Step(step, stepState.viewModel, isLoading = true))
        proceed(stepState)
    }

    private fun launchStep(step: WizardStep, viewModel: Any, loaded: suspend () -> Unit, done: suspend () -> Unit): StepState {
        val stepJob = scope.launch { loaded() }
        return StepState(step, viewModel, stepJob, scope.launch { stepJob.join(); done() })
    }

    private fun proceed(stepState: StepState) {
        scope.launch {
            stepState.stepJob.join()
            if (stepState.step != stepAt(currentStepIndex)) return@launch
            // A step that finishes in the same dispatch is not shown loaded first.
            yield()
            if (stepState.job.isCompleted) return@launch
            mutableState.tryEmit(WizardViewState.Step(stepState.step, stepState.viewModel, isLoading = false))
        }
        scope.launch {
            stepState.job.join()
            // A step left meanwhile does not move the wizard on.
            if (stepState.step == stepAt(currentStepIndex)) {
                proceedTo(currentStepIndex + 1)
            }
        }
    }

    private fun proceedTo(index: Int) {
        currentStepIndex = index
        prepareStep()
    }

    internal fun finishWizard() {
        currentStepIndex = WizardStep.values().size
        mutableState.tryEmit(WizardViewState.IdleState)
    }
}
