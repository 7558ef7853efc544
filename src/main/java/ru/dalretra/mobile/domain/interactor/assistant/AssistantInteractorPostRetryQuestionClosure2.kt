/*
 * Packages a retry request as a suspending CoroutineScope function that hands the captured message
 * id to the interactor's assistant repository and returns nothing.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantInteractorPostRetryQuestionClosure2(
    private val interactor: AssistantInteractor,
    private val messageId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        interactor.assistantRepository.postRetryQuestion(messageId)
    }
}
