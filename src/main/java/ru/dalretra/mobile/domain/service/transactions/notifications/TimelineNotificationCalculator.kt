/*
 * Base for timeline notification calculators that work on one ManagedObjectContext. Subclasses
 * read userAccounts, a lazily built map from account id to Account for the context's user. The map
 * is fetched on first access only, so later changes in the context are not seen.
 */
package ru.dalretra.mobile.domain.service.transactions.notifications

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate

abstract class TimelineNotificationCalculator(
    val context: ManagedObjectContext,
) {

    /**
     * The userAccounts block reads context.user directly, not this property.
     */
    private val currentUser: User by lazy {
        context.user
    }

    // Accounts of the current user, keyed by account id
    protected val userAccounts: Map<String, Account> by lazy {
        val user = context.user
        // Filters by the user's id; if two accounts shared an id, toMap would keep the last one.
        context
            .fetch<Account>(
                FetchRequest(
                    modelClass = Account::class,
                    predicate = AccountPredicate(userId = user.id),
                    emptySet(),
                    emptyList(),
                    0,
                    0,
                )
            )
            .asSequence()
            .map { it.id to it }
            .toMap()
    }
}
