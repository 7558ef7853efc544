/*
 * Builds the account balance interactor from a repository and a background context, then a view
 * model that uses that interactor together with the module's coroutine scope.
 */
package ru.dalretra.android.presentation.subcomponents

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceInteractor
import ru.dalretra.mobile.domain.interactor.accountbalance.AccountBalanceInteractor2
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.presentation.presenter.accountbalance.AccountBalanceViewModel

class AccountBalanceModule(private val scope: CoroutineScope) {
    fun provideAccountBalanceInteractor(
        repository: Repository,
        backgroundContext: CoroutineContext
    ): AccountBalanceInteractor2 {
        return AccountBalanceInteractor(repository, backgroundContext)
    }

    fun provideAccountBalanceViewModel(
        interactor: AccountBalanceInteractor2
    ): AccountBalanceViewModel {
        // Every view model made here shares the one scope passed to the module, and no output link
        // back from the interactor is set.
        return AccountBalanceViewModel(interactor, scope)
    }
}
