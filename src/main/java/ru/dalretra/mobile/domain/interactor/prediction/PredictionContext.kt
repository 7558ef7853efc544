/*
 * Pairs a managed object context with the values a prediction run needs: the user's currency, the
 * time at construction as today, and the user's balance account ids.
 */
package ru.dalretra.mobile.domain.interactor.prediction

import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.platform.PlatformDate

internal class PredictionContext(val context: ManagedObjectContext) {

    private val user = context.user
    val settings = user.currency
    val today = PlatformDate()
    /**
     * Fetched on first access only, so later account changes need a new instance.
     */
    val balanceAccounts by lazy {
        context.fetch<Account>(FetchRequest(AccountPredicate(userId = context.user.id)))
            .filter { it.isInBalance }
            .map { it.id }
    }
}
