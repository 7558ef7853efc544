/*
 * No-argument callback that forwards straight to the connection view model's onContinue and keeps
 * no state beyond that reference.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection.importexplanation

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel

internal class WizardConnectionImportExplanationScreenWizardConnectionImportExplanationScreenClosure2x1(
    private val viewModel: WizardConnectionViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onContinue()
    }
}
