/*
 * Emits the SuccessShown object to the view model's events when invoked; unlike the plan and
 * analytics variants, it creates no new instance.
 */
package ru.dalretra.mobile.presentation.presenter.wizardtutorial.success

import kotlinx.coroutines.CoroutineScope
import unnamed.SuccessShown

internal class WizardTutorialSuccessViewModelOnCreateClosure(
    private val viewModel: WizardTutorialSuccessViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.events.emit(SuccessShown)
    }
}
