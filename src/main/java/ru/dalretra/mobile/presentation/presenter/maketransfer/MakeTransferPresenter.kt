/*
 * Forwards a view's query and selection events to the interactor in coroutines on the given scope,
 * and pushes the results back to the view. onQueryChanged stores the query and starts two lookups,
 * cancelling the pair from the previous query. Both selection handlers read that stored query with
 * !!, so onQueryChanged must run first or they throw NullPointerException.
 */
package ru.dalretra.mobile.presentation.presenter.maketransfer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.dalretra.mobile.domain.interactor.maketransfer.AccountVO
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferParams
import ru.dalretra.mobile.domain.interactor.maketransfer.TransactionVO
import delegates.weak

class MakeTransferPresenter(
    private val interactor: MakeTransferInteractor2,
    private val scope: CoroutineScope
) : MakeTransferActions, MakeTransferParams {

    private val viewDelegate = weak<MakeTransferView?>()
    var view: MakeTransferView? by viewDelegate

    /**
     * Holds the last query passed to onQueryChanged, which the selection handlers reuse.
     */
    private var currentTransaction: String? = null

    private var transfersJob: Job? = null
    private var accountsJob: Job? = null

    override fun onQueryChanged(transaction: String) {
        currentTransaction = transaction
        // Cancelling the earlier lookup keeps a slower result for an older query from reaching the
        // view after the newer one.
        transfersJob?.cancel()
        transfersJob = scope.launch {
            view?.showTransfers(interactor.findTransferTarget(transaction))
        }
        accountsJob?.cancel()
        accountsJob = scope.launch {
            view?.showAccounts(interactor.deleteTransfer(transaction))
        }
    }

    override fun onTransferSelected(account: AccountVO) {
        scope.launch {
            // When createTransfer returns true, the transfer is updated and progress is shown;
            // when it returns false, the view gets the query and account instead.
            if (interactor.createTransfer(currentTransaction!!, account)) {
                interactor.updateTransfer(currentTransaction!!, account)
                view?.showProgress()
            } else {
                view?.showTransferResult(currentTransaction!!, account)
            }
        }
    }

    override fun onAccountSelected(operation: TransactionVO) {
        scope.launch {
            interactor.saveTransferFields(currentTransaction!!, operation)
            view?.showProgress()
        }
    }
}
