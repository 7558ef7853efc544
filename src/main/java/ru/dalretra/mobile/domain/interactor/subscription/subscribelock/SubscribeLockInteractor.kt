/*
 * Answers whether the user's paid features are locked and what the lock screen should show.
 * isLocked and getLockedFeature switch to backgroundContext, and each builds its own
 * ManagedObjectContext over the repository before reading the user, so no state is kept between
 * calls. getLockDetails runs in the caller's context and takes the cheapest price from the
 * service's product list.
 */
package ru.dalretra.mobile.domain.interactor.subscription.subscribelock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService
import delegates.DelegateFactory
import ru.dalretra.mobile.util.Either

class SubscribeLockInteractor(
    private val repository: Repository,
    private val subscriptionService: SubscriptionService,
    private val backgroundContext: CoroutineContext
) : SubscribeLockInteractorInput {

    override suspend fun isLocked(): Boolean = withContext(backgroundContext) {
        val managedObjectContext = ManagedObjectContext(repository)
        // Locked exactly when the user is not paid.
        !managedObjectContext.user.isPaid
    }

    override suspend fun getLockedFeature(): SubscribeUnlockVO = withContext(backgroundContext) {
        val managedObjectContext = ManagedObjectContext(repository)
        SubscribeUnlockVO(
            paidTill = managedObjectContext.user.paidTill
        )
    }

    override suspend fun getLockDetails(): SubscribeLockVO {
        // A Left result and an empty product list both give a null price; with price sums 5 and 3
        // the product with sum 3 wins, and on a tie minByOrNull keeps the first.
        return when (val _either = subscriptionService.setAutoRenew(needAutoRenew = false)) {
            is Either.Left -> SubscribeLockVO(cheapestSubscription = null)
            is Either.Right -> SubscribeLockVO(
                cheapestSubscription = _either.value.minByOrNull { product ->
                    product.price.sum
                }?.price
            )
        }
    }

    /**
     * DelegateFactory's delegate provides storage and access for this property.
     */
    var output: SubscribeLockInteractorOutput? by DelegateFactory.createDelegate()
}
