/*
 * Suspend block that sends negative feedback for one answer, with the option fixed to OTHER.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.assistant.AssistantFeedbackOption
import unnamed.State

internal class AssistantViewModelOnSendNegFeedbackClickedClosure1x2(
    private val viewModel: AssistantViewModel,
    private val answerId: String,
    private val state: State
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // state.feedback is read only when invoke runs, not when the block is built.
        viewModel.interactor.sendFeedback(answerId, AssistantFeedbackOption.OTHER, state.feedback)
    }
}
