/*
 * Expands the shared connections list and returns a snapshot of it. The suspend closure passes a
 * stateless expander to IsolateState.access, so the state change and the snapshot read happen in
 * one access call.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.platform.IsolateState

internal class AccountListInteractorExpandConnectionsConnectionsClosure1x1(
    private val connectionsCache: IsolateState<ConnectionsCache>
) : suspend (CoroutineScope) -> ConnectionsVO {
    override suspend fun invoke(scope: CoroutineScope): ConnectionsVO = connectionsCache.access(ExpandConnectionsExpander)
}

private object ExpandConnectionsExpander : (ConnectionsCache) -> ConnectionsVO {
    override fun invoke(connectionsCache: ConnectionsCache): ConnectionsVO {
        val state = ConnectionsCache.State.EXPANDED
        // The state is stored before the result is built, and the expanded flag is read back from
        // the cache rather than assumed.
        connectionsCache.state = state
        return ConnectionsVO(
            connectionsCache.getAllItems(),
            connectionsCache.state == state,
            connectionsCache.hasConnections(),
            connectionsCache.countPrompts(),
            connectionsCache.countWarnings()
        )
    }
}
