/*
 * Suspend block that passes the captured question text unchanged to viewModel.interactor.send and
 * suspends until that call returns.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantViewModelOnQuestionSendClosure1x1(
    private val viewModel: AssistantViewModel,
    private val questionText: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.send(questionText)
    }
}
