/*
 * Counts the ConnectionConfig entities in the model store as the number of connected banks,
 * through an AnalyticsUser built over the store.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ConnectionConfig
import unnamed.ConnectionConfigFilter
import unnamed.EntityQuery
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorGetConnectedBanksNumberClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Int {

    override suspend fun invoke(scope: CoroutineScope): Int {
        val analyticsUser = AnalyticsUser(repository)
        // The count uses a new ConnectionConfigFilter, an empty set and an empty list, with 0 as
        // the last argument.
        return analyticsUser.count(
            EntityQuery(ConnectionConfig::class, ConnectionConfigFilter(), emptySet(), emptyList(), 0)
        )
    }
}
