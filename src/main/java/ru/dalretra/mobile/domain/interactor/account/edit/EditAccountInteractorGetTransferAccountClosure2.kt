/*
 * Looks up one account by id through the interactor's repository and turns it into a
 * TransferAccountInfo holding only its id and title, or null when no account matches.
 */
package ru.dalretra.mobile.domain.interactor.account.edit

import kotlinx.coroutines.CoroutineScope

import ru.dalretra.mobile.domain.model.predicate.AccountFilter
import unnamed.AnalyticsUser
import unnamed.Account2
import unnamed.CollectionsKt2
import unnamed.EntityQuery
import unnamed.TransferAccountInfo

internal class EditAccountInteractorGetTransferAccountClosure2(
    private val interactor: EditAccountInteractor,
    private val accountId: String,
) : suspend (CoroutineScope) -> TransferAccountInfo? {

    /**
     * The filter gets a collection holding just accountId, and only the first result is used, so a
     * missing id gives null rather than an error.
     */
    override suspend fun invoke(scope: CoroutineScope): TransferAccountInfo? =
        AnalyticsUser(interactor.repository)
            .fetch(
                query = EntityQuery(
                    classType = Account2::class,
                    filter = AccountFilter(id = CollectionsKt2.collectionOf(accountId)),
                    emptySet(),
                    emptyList(),
                    0,
                )
            )
            .firstOrNull()
            ?.let {
                // Only id and title are copied; every other account field is dropped.
                TransferAccountInfo(
                    id = it.id,
                    title = it.title,
                )
            }
}
