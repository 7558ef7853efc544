/*
 * Builds a new AccountComparators on each call, so it serves as a factory function for the account
 * cache.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators

internal object AccountListInteractorLoadAccountsAccountsCacheClosure : () -> AccountComparators {
    override fun invoke(): AccountComparators = AccountComparators()
}
