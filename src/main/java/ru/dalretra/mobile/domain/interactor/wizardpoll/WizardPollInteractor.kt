/*
 * Both methods run one API call through withBackgroundContext with the injected context and return
 * the resulting Poll. Each call gets the same timeout value, which is 2000 unless the constructor
 * is given another.
 */
package ru.dalretra.mobile.domain.interactor.wizardpoll

import kotlin.coroutines.CoroutineContext
import ru.dalretra.mobile.data.dto.Poll
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.platform.withBackgroundContext

class WizardPollInteractor(
    private val dalreTraAPI: DalreTraAPI,
    private val backgroundContext: CoroutineContext,
    private val timeout: Long = 2000L,
) : WizardPollInteractorInput {

    override suspend fun loadPoll(): Poll = withBackgroundContext(backgroundContext) {
        dalreTraAPI.getWizardPoll(timeout)
    }

    /**
     * Null ids are passed to the API unchanged.
     */
    override suspend fun sendAnswer(pollId: String?, optionId: String?): Poll = withBackgroundContext(backgroundContext) {
        dalreTraAPI.sendPollAnswer(pollId, optionId, timeout)
    }
}
