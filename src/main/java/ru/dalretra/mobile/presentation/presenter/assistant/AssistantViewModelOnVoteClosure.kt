/*
 * Suspend block that toggles the like on one message. A positive message.type removes its
 * feedback; zero or a negative type sends LIKE with no text.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.assistant.AssistantFeedbackOption
import unnamed.Message

internal class AssistantViewModelOnVoteClosure(
    private val message: Message,
    private val viewModel: AssistantViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val type = message.type
        val id = message.id
        // For example, type 1 calls removeFeedback(id), while type 0 or -1 calls sendFeedback(id,
        // LIKE, null).
        if (type > 0) {
            viewModel.interactor.removeFeedback(id)
        } else {
            viewModel.interactor.sendFeedback(id, AssistantFeedbackOption.LIKE, null)
        }
    }
}
