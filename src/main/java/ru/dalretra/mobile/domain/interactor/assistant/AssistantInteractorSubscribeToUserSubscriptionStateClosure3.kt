/*
 * Emits one value to a flow collector: the subscription read from the state of an AnalyticsUser
 * built on the interactor's user.
 */
package ru.dalretra.mobile.domain.interactor.assistant

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import unnamed.AnalyticsUser

internal class AssistantInteractorSubscribeToUserSubscriptionStateClosure3(
    private val interactor: AssistantInteractor
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        // Only the lookup runs on the interactor's dispatcher, while emitting stays in the
        // collector's context, as flows require.
        collector.emit(withContext(interactor.dispatcher) {
            AnalyticsUser(interactor.user).state().subscription()
        })
    }
}
