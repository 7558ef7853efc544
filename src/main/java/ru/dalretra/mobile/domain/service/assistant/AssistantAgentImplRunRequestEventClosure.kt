/*
 * Suspending function that yields the event the agent fetches as an answer for the captured input.
 */
package ru.dalretra.mobile.domain.service.assistant

internal class AssistantAgentImplRunRequestEventClosure(
    private val agent: AssistantAgentImpl,
    private val input: AssistantInput,
) : suspend () -> AssistantEvent {

    override suspend fun invoke(): AssistantEvent = agent.fetchAnswer(input)
}
