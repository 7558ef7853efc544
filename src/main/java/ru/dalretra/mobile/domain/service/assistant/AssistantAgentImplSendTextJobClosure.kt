/*
 * Coroutine body that runs the agent's request for the captured input; the receiver scope itself
 * goes unused.
 */
package ru.dalretra.mobile.domain.service.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantAgentImplSendTextJobClosure(
    private val agent: AssistantAgentImpl,
    private val input: AssistantInput,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        agent.runRequest(input)
    }
}
