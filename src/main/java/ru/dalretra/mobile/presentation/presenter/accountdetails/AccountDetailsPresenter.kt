/*
 * Turns view events into interactor calls, each launched as a coroutine on the given scope. Five
 * click handlers only trigger an interactor call and drop its result. onAccountClick fetches an
 * account and shows it. updateAccount, as the AccountUpdateCallback, passes a changed account and
 * its saved flag to the view. The view is read through the weak delegate at each use, and the view
 * call is skipped when it is null.
 */
package ru.dalretra.mobile.presentation.presenter.accountdetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsInteractor2
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountUpdateCallback
import ru.dalretra.mobile.domain.interactor.accountdetails.AccountDetailsVO
import ru.dalretra.mobile.domain.model.AccountId
import delegates.weak

class AccountDetailsPresenter(
    private val interactor: AccountDetailsInteractor2,
    private val scope: CoroutineScope
) : AccountDetailsPresenter2, AccountUpdateCallback {
    var view: AccountDetailsView? by weak()

    override fun onBackPressed() {
        scope.launch {
            interactor.getArchivedAccounts()
        }
    }

    override fun onEditClick() {
        scope.launch {
            interactor.getAccountState()
        }
    }

    override fun onDeleteClick() {
        scope.launch {
            interactor.getBalanceAccounts()
        }
    }

    override fun onHideClick() {
        scope.launch {
            interactor.getAccountBalance()
        }
    }

    override fun onShareClick() {
        scope.launch {
            interactor.getOffBalanceAccounts()
        }
    }

    override fun onAccountClick(accountId: AccountId) {
        scope.launch {
            // The view is read only after this suspending call returns, so a view that is null by
            // then gets nothing.
            val account = interactor.getAccountById(accountId)
            view?.showAccountDetails(account)
        }
    }

    override fun updateAccount(account: AccountDetailsVO, saved: Boolean) {
        // Launched so that the view call runs in the scope's context rather than on the caller's
        // thread.
        scope.launch {
            view?.showAccountState(account, saved)
        }
    }
}
