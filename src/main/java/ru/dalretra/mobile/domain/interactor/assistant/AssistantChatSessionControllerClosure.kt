/*
 * Collects the repository's agentEvents flow with an AgentEventCollector bound to the controller,
 * suspending while the flow emits.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantChatSessionControllerClosure(
    private val controller: AssistantChatSessionController,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        controller.repository.agentEvents.collect(AgentEventCollector(controller))
    }
}
