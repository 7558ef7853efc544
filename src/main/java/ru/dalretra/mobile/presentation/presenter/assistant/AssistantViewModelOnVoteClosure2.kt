/*
 * Suspend block that always removes the feedback for the captured message's id, without checking
 * the message type the way the other vote block does.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope
import unnamed.Message

internal class AssistantViewModelOnVoteClosure2(
    private val message: Message,
    private val viewModel: AssistantViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.removeFeedback(message.id)
    }
}
