/*
 * Click handler that acts only when the view model's state is an ImportExplanationState: it hands
 * that state's connection to the presenter, then opens a Consumer on the router navigator's stack.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection.importexplanation

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import unnamed.Consumer
import unnamed.ErrorCallback
import unnamed.ImportExplanationState
import unnamed.Logger
import unnamed.Navigator

internal class WizardConnectionImportExplanationScreenWizardConnectionImportExplanationScreenClosure1x1(
    private val viewModel: WizardConnectionViewModel
) : () -> Unit {
    override fun invoke() {
        val currentState = viewModel.state.value
        // Any other state leaves the call doing nothing.
        if (currentState is ImportExplanationState) {
            viewModel.presenter.setImport(currentState.connection)
            val router = viewModel.router
            // This cast throws ClassCastException if the router's navigator is not a Navigator,
            // after setImport has already run.
            val navigator = router.navigator as Navigator
            val logger = Logger(false, true)
            navigator.stack.open(
                Consumer(logger, 3),
                ErrorCallback(29)
            )
        }
    }
}
