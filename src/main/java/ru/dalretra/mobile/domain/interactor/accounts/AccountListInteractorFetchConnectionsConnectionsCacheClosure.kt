/*
 * Builds a new, empty ConnectionsCache on every invoke; this object keeps no instance of its own.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache

internal object AccountListInteractorFetchConnectionsConnectionsCacheClosure : () -> ConnectionsCache {
    override fun invoke(): ConnectionsCache = ConnectionsCache()
}
