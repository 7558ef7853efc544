/*
 * Runs once as a suspend block that links three interactor flows to view-model state and then
 * handles an optional initial question. The message list, the loading flag and the subscription
 * state are each collected with launchIn on viewModel.scope, so they keep running after invoke
 * returns. Invoke then suspends until the event source gives a first value or completes. Only
 * after that does it pass a non-blank initial question to viewModel.perform.
 */
package ru.dalretra.mobile.presentation.presenter.assistant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import ru.dalretra.mobile.platform.Flows
import unnamed.CapturingLambda
import unnamed.FlagLambda
import unnamed.FlowAdapter
import unnamed.FlowOperator
import unnamed.IndexedLambda
import unnamed.InteractorFlow

internal class AssistantViewModelOnCreateClosure(
    private val viewModel: AssistantViewModel,
    private val initialQuestion: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val interactor = viewModel.interactor
        val messages = Flows.asFlow(interactor.service.repository.messages)
        InteractorFlow(FlowAdapter(messages, 0), interactor, 0)
            .onEach { list ->
                viewModel.state(CapturingLambda(13, list, viewModel))
            }
            .launchIn(viewModel.scope)

        // distinctUntilChanged drops repeated equal values, so for true, true, false the progress
        // is shown once and hidden once.
        FlowOperator(viewModel.interactor.service.loading.asStateFlow(), 0)
            .distinctUntilChanged()
            .onEach { loading ->
                if (loading) {
                    // The state is set before the progress is shown, and the progress is hidden
                    // before the state is set back.
                    viewModel.state(IndexedLambda(15))
                    viewModel.progress.show()
                } else {
                    viewModel.progress.hide()
                    viewModel.state(IndexedLambda(16))
                }
            }
            .launchIn(viewModel.scope)

        // Every subscription emission is pushed to state, because this flow is not deduplicated
        // here.
        viewModel.interactor.userSubscriptionState()
            .onEach { hasSubscription ->
                viewModel.state(FlagLambda(hasSubscription, 2))
            }
            .launchIn(viewModel.scope)

        // Waits for the first matching event before the initial question is handled.
        FlowOperator(viewModel.eventSource.events, 2).firstOrNull()

        // A null, empty or whitespace-only question such as "  " is skipped, and perform is not
        // called.
        val question = initialQuestion
        if (question != null) {
            if (!question.isBlank()) {
                viewModel.perform(AssistantLambda(viewModel, question, 0))
            }
        }
    }
}
