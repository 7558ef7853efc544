/*
 * Tells whether the store holds at least one connection configuration. It runs a query for
 * ConnectionConfig with a default ConnectionFilter through an AnalyticsUser and reports true only
 * when the returned list is not empty.
 */
package ru.dalretra.mobile.domain.interactor.wizardtutorial.dataloading

import kotlinx.coroutines.CoroutineScope
import unnamed.AnalyticsUser
import unnamed.ConnectionConfig
import ru.dalretra.mobile.domain.model.predicate.ConnectionFilter
import unnamed.EntityQuery
import unnamed.ModelStore

internal class WizardTutorialDataLoadingInteractorHasConnectionsClosure2(
    private val repository: ModelStore
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val analyticsUser = AnalyticsUser(repository = repository)

        // An empty result gives false.
        return analyticsUser.find(
            EntityQuery(
                ConnectionConfig::class,
                ConnectionFilter(),
                emptySet(),
                emptyList(),
                1
            )
        ).isNotEmpty()
    }
}
