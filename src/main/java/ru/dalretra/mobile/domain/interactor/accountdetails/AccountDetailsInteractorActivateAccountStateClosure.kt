/*
 * Unarchives one account by id. It builds a new context over the repository and fetches at most
 * one account matching accountId. If that account is archived, it clears the flag and saves. It
 * then maps the account to a details state.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsVO.State as AccountDetailsState

internal class AccountDetailsInteractorActivateAccountStateClosure(
    private val repository: Repository,
    private val accountId: String
) : suspend (CoroutineScope) -> AccountDetailsState? {

    override suspend fun invoke(scope: CoroutineScope): AccountDetailsState? {
        val context = ManagedObjectContext(repository)
        val account = context.fetch<Account>(
            FetchRequest(
                Account::class,
                predicate = AccountPredicate(listOf(accountId)),
                propertiesToFetch = emptySet(),
                sortDescriptors = emptyList(),
                limit = 1,
                offset = 0
            )
        ).firstOrNull()

        // A missing account gives null here, so it and an already active account both skip the
        // flag change and the save.
        if (account?.isArchived == true) {
            account.isArchived = false
            context.save()
        }

        // The result is null only when no account matched; otherwise the state is mapped even if
        // nothing was changed.
        return account?.let { AccountDetailsMapper.mapState(account) }
    }
}
