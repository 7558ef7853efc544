/*
 * Suspending block that collects the connection view model's navigation stream into a
 * NavigationCollector holding the local navigator and the constant 1.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import unnamed.NavigationCollector
import unnamed.Navigator

internal class WizardConnectionNavigationWizardConnectionClosure1x1x1(
    private val viewModel: WizardConnectionViewModel,
    private val localNavStack: Navigator
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument goes unused, and collect keeps this block suspended until the stream
        // completes or the caller's coroutine is cancelled.
        viewModel.navigation.collect(
            NavigationCollector(
                localNavStack,
                1
            )
        )
    }
}
