/*
 * Wraps a feedback-clearing call as a suspending function of a CoroutineScope that passes the
 * stored answer id to the interactor's assistant repository.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantInteractorClearFeedbackClosure2(
    private val interactor: AssistantInteractor,
    private val answerId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.assistantRepository.clearFeedback(answerId)
    }
}
