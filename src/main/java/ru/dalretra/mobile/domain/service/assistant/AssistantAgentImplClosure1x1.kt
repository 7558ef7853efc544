/*
 * Coroutine body that clears the agent's stored active job and then resets its client, in that
 * order.
 */
package ru.dalretra.mobile.domain.service.assistant

import kotlinx.coroutines.CoroutineScope

internal class AssistantAgentImplClosure1x1(
    private val agent: AssistantAgentImpl,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val activeJob = agent.activeJob
        // Drops the stored job reference without cancelling it.
        do {
            val previous = activeJob.value
        } while (previous != null && !activeJob.compareAndSet(previous, null))
        agent.client.reset()
    }
}
