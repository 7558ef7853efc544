/*
 * Handles a stop request. With no feedback type chosen, it clears the pending flag and stops the
 * repository. Otherwise it only marks feedback as pending and does not call stop.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantChatSessionControllerOnStopClosure(
    private val controller: AssistantChatSessionController,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (controller.feedbackType.value == null) {
            controller.isFeedbackPending.value = false
            controller.repository.stop()
        } else {
            controller.isFeedbackPending.value = true
        }
    }
}
