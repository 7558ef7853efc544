/*
 * Wizard screen state: either idle, or one step carrying its untyped view model and a loading
 * flag.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import ru.dalretra.android.domain.interactor.wizard.WizardStep

sealed class WizardViewState {
    object IdleState : WizardViewState()
    data class Step(
        val step: WizardStep,
        val viewModel: Any?,
        val isLoading: Boolean
    ) : WizardViewState()
}
