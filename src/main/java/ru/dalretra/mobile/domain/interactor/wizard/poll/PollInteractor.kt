package ru.dalretra.mobile.domain.interactor.wizard.poll

import ru.dalretra.mobile.data.dto.Poll

interface PollInteractor {
    suspend fun loadPoll(): Poll?

    suspend fun selectOption(pollId: String, optionId: String): Poll?
}
