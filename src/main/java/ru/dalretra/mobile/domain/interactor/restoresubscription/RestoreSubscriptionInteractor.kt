/*
 * Builds a RestoreSubscriptionAccount from the repository's current user on the background
 * context, and lists subscription users from the subscription service.
 */
package ru.dalretra.mobile.domain.interactor.restoresubscription

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionUser as User
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import ru.dalretra.mobile.util.fold

class RestoreSubscriptionInteractor(
    private val subscriptionService: SubscriptionService,
    private val repositoryProvider: () -> Repository?,
    private val backgroundContext: CoroutineContext
) : RestoreSubscriptionInteractor2 {

    override suspend fun restore(): RestoreSubscriptionAccount? {
        // Without a repository the result is null, and no background work starts.
        val repository = repositoryProvider() ?: return null
        return withContext(backgroundContext) {
            val user = ManagedObjectContext(repository).user
            // The login falls back to the user's name. If both are null, the !! throws.
            RestoreSubscriptionAccount(
                id = user.id,
                login = user.login ?: user.name!!
            )
        }
    }

    override suspend fun verifySubscription(): List<User> {
        // A failed status request yields an empty list, so callers see an error the same as having
        // no subscriptions.
        return subscriptionService.getSubscriptionStatus()
            .fold(
                ifLeft = { error: Throwable ->
                    emptyList()
                },
                ifRight = { it }
            )
    }
}
