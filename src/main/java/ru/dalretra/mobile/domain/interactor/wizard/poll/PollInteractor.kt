package ru.dalretra.mobile.domain.interactor.wizard.poll

import ru.dalretra.mobile.data.dto.Poll

interface PollInteractor {
    suspend fun getPoll(): Poll?

    suspend fun answerPoll(pollId: String, selectedOptionId: String): Poll?
}
