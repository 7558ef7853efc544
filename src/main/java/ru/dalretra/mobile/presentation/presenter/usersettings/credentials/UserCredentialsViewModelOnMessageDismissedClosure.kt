/*
 * Emits a copy of the current message state through the view model's emitter. The copy keeps every
 * field except the one between providers and confirmation, which becomes null.
 */
package ru.dalretra.mobile.presentation.presenter.usersettings.credentials

import kotlinx.coroutines.CoroutineScope
import unnamed.MessageState

internal class UserCredentialsViewModelOnMessageDismissedClosure(
    private val viewModel: UserCredentialsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When there is no current state yet, nothing is emitted.
        val state = viewModel.messageState.value ?: return
        // Re-emits the current state with the shown message cleared
        viewModel.emitter.emit(MessageState(state.message, state.email, state.login, state.providers, null, state.confirmation, state.loading))
    }
}
