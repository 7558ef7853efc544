/*
 * Suspend block that asks the interactor to retry the message with the captured id and suspends
 * until retry returns.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantViewModelOnRetryMessageClickedClosure1x1(
    private val viewModel: AssistantViewModel,
    private val messageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.interactor.retry(messageId)
    }
}
