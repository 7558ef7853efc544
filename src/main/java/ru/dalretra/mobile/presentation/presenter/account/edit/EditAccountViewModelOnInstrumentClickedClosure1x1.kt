/*
 * Opens the instrument screen for the given id, sending the request through the router's sync
 * settings router rather than its navigator.
 */
package ru.dalretra.mobile.presentation.presenter.account.edit

import kotlinx.coroutines.CoroutineScope
import unnamed.ActionCallback
import unnamed.InstrumentEvent
import unnamed.InstrumentRequest

internal class EditAccountViewModelOnInstrumentClickedClosure1x1(
    private val instrumentId: String,
    private val viewModel: EditAccountViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val router = viewModel.router
        val syncSettingsRouter = router.syncSettingsRouter
        val request = InstrumentRequest(instrumentId, 6)
        syncSettingsRouter.navigation.navigate(InstrumentEvent(request, 2), ActionCallback(17))
    }
}
