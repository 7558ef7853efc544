/*
 * Excludes one account from the balance. It builds a new context over the repository and fetches
 * at most one account matching accountId. If that account is currently in the balance, it clears
 * isInBalance and saves. It then maps the account to a details state.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsVO.State as AccountDetailsState

internal class AccountDetailsInteractorExcludeFromBalanceStateClosure(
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

        // A missing account gives null here and fails the check, so it is not saved; an account
        // already out of the balance is not saved again either.
        if (account?.isInBalance == true) {
            account.isInBalance = false
            context.save()
        }

        // The result is null only when no account matched; otherwise the state is mapped even if
        // isInBalance was already false.
        return account?.let { AccountDetailsMapper.mapState(account) }
    }
}
