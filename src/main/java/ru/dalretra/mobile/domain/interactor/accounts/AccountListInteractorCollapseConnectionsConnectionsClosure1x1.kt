/*
 * Collapses the shared connections list and returns a snapshot of it. The suspend closure passes a
 * stateless collapser to IsolateState.access, so the state change and the snapshot read happen in
 * one access call.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.platform.IsolateState

internal class AccountListInteractorCollapseConnectionsConnectionsClosure1x1(
    private val connectionsCache: IsolateState<ConnectionsCache>
) : suspend (CoroutineScope) -> ConnectionsVO {
    override suspend fun invoke(scope: CoroutineScope): ConnectionsVO = connectionsCache.access(CollapseConnectionsCollapser)
}

private object CollapseConnectionsCollapser : (ConnectionsCache) -> ConnectionsVO {
    override fun invoke(connectionsCache: ConnectionsCache): ConnectionsVO {
        // The state is set before the result is built, so the expanded flag read back below comes
        // out false.
        connectionsCache.state = ConnectionsCache.State.COLLAPSED
        return ConnectionsVO(
            connectionsCache.getAllItems(),
            connectionsCache.state == ConnectionsCache.State.EXPANDED,
            connectionsCache.hasConnections(),
            connectionsCache.countPrompts(),
            connectionsCache.countWarnings()
        )
    }
}
