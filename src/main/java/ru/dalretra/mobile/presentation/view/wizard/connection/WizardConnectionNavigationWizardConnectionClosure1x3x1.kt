/*
 * Handles one connection event by branching on its step's ordinal: going back, doing nothing,
 * tracking analytics and marking the import finished, or marking it started and finishing the
 * presenter.
 */
package ru.dalretra.mobile.presentation.view.wizard.connection

import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel
import unnamed.ConnectionEvent
import unnamed.ImportFinished
import unnamed.ImportStarted

internal class WizardConnectionNavigationWizardConnectionClosure1x3x1(
    private val viewModel: WizardConnectionViewModel
) : suspend (ConnectionEvent) -> Unit {
    override suspend fun invoke(event: ConnectionEvent) {
        // Branches follow the declaration order of the event's step
        when (event.step.ordinal) {
            0 -> {
                viewModel.back()
            }

            1 -> {}

            // The analytics event goes out before the state becomes ImportFinished, with show true
            // and sync_created false.
            2 -> {
                val presenter = viewModel.presenter
                val params = mapOf("show" to true, "sync_created" to false)
                presenter.services.analytics.track(
                    "registration.sync",
                    params
                )
                viewModel.state.value = ImportFinished
            }

            // The state becomes ImportStarted with the current connection before finish runs, so
            // the new state is already set when the presenter finishes.
            3 -> {
                viewModel.state.value = ImportStarted(viewModel.connection)
                viewModel.presenter.finish()
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
