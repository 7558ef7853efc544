/*
 * Loads the wizard poll and sends a chosen answer through DalreTraAPI, running each call on
 * backgroundContext with one shared timeout, 2000 unless the constructor sets another.
 */
package ru.dalretra.mobile.domain.interactor.wizard.poll

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.dto.Poll as WizardPoll
import ru.dalretra.mobile.data.repository.DalreTraAPI

class WizardPollInteractor(
    private val dalreTraAPI: DalreTraAPI,
    private val backgroundContext: CoroutineContext,
    private val timeout: Long = 2000
) : PollInteractor {
    override suspend fun getPoll(): WizardPoll? {
        return withContext(backgroundContext) {
            dalreTraAPI.getWizardPoll(timeout)
        }
    }

    /**
     * Returns the poll the API sends back after the answer, which may be null.
     */
    override suspend fun answerPoll(pollId: String, selectedOptionId: String): WizardPoll? {
        return withContext(backgroundContext) {
            dalreTraAPI.sendPollAnswer(pollId, selectedOptionId, timeout)
        }
    }
}
