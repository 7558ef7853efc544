package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope

/**
 * Posts a question; the scope parameter is unused.
 */
internal class AssistantInteractorPostQuestionClosure2(
    private val interactor: AssistantInteractor,
    private val question: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The analytics event is only sent when the repository accepted the question
        if (interactor.assistantRepository.postQuestion(question)) {
            // A false result from postQuestion skips tracking, so rejected questions never count
            // as assistant messages.
            interactor.analytics.trackEvent("assistant.msg", null)
        }
    }
}
