/*
 * Suspending block that collects the wizard view model's navigation stream into a
 * WizardExitCollector built from the navigator and exit callback, staying suspended while
 * collection lasts.
 */
package ru.dalretra.mobile.presentation.view.wizard

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.wizard.WizardViewModel
import unnamed.Navigator
import unnamed.WizardExitCollector

internal class WizardNavigationWizardNavigationClosure2x1(
    private val viewModel: WizardViewModel,
    private val navStack: Navigator,
    private val onExit: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.navigation.collect(
            WizardExitCollector(
                navStack,
                onExit
            )
        )
    }
}
