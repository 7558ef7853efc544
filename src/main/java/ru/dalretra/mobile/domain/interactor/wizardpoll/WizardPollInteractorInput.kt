package ru.dalretra.mobile.domain.interactor.wizardpoll

import ru.dalretra.mobile.data.dto.Poll

interface WizardPollInteractorInput {
    suspend fun loadPoll(): Poll

    suspend fun sendAnswer(pollId: String?, optionId: String?): Poll
}
