/*
 * Suspend block that holds its caller until the connection view model's state flow reaches a
 * wanted value.
 */
package ru.dalretra.mobile.presentation.presenter.wizard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel

internal class WizardViewModelPrepareStepClosure5(
    private val viewModel: WizardConnectionViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Returns on the first state that the WizardViewModelPrepareStepClosure5x1 predicate
        // accepts, and stops collecting there.
        viewModel.state.first(WizardViewModelPrepareStepClosure5x1())
    }
}
