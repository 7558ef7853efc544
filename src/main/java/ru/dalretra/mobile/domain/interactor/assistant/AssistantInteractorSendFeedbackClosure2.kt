/*
 * Captures an answer id, a feedback option and an optional comment, and on invocation hands all
 * three unchanged to the interactor's assistant repository.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.service.assistant.AssistantFeedbackOption

/**
 * A null comment is forwarded as null.
 */
internal class AssistantInteractorSendFeedbackClosure2(
    private val interactor: AssistantInteractor,
    private val answerId: String,
    private val feedback: AssistantFeedbackOption,
    private val comment: String?
) : suspend (CoroutineScope) -> Result<Unit> {
    // The repository already wraps the outcome in a Result
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> =
        interactor.assistantRepository.sendFeedback(answerId, feedback, comment)
}
