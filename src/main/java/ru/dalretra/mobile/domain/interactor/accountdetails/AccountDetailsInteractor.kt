/*
 * Loads one account's details and keeps them current, along with the ids of its transactions for
 * debt accounts. getAccountById chooses a loading path by id kind and sets accountId, transactions
 * and accountDetails. Each state method runs a repository closure on backgroundContext, then
 * pushes the resulting state to output. The interactor subscribes to the event bus at
 * construction. onEvent clears everything on a reset, refreshes non-debt details on date changes
 * or account updates, and reloads debt details when related transactions change. getAccountById
 * must run before the state methods, since they read the lateinit accountId.
 */
package ru.dalretra.mobile.domain.interactor.accountdetails

import app.budget.Instrument2
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import delegates.weak as referenceDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.TransactionPayee
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.normalize
import ru.dalretra.mobile.platform.startOfDay

class AccountDetailsInteractor(
    private val repository: Repository,
    private val backgroundContext: CoroutineContext,
    private val eventService: EventBus,
    now: PlatformDate = PlatformDate()
) : AccountDetailsInteractor2, EventListener {
    /**
     * Every notification goes through ?., so when no output is set the updates are simply skipped.
     */
    var output: AccountUpdateCallback? by referenceDelegate()
    /**
     * Start of the constructor's day; each DateChange replaces it with the start of the current
     * day.
     */
    internal var clock = now.startOfDay()
    private var accountDetails: AccountDetailsVO? = null
    /**
     * Set only by getAccountById; calling a state method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var accountId: String
    /**
     * Ids returned by the debt load; null for regular accounts, and onEvent skips debt reloads
     * while it is null.
     */
    private var transactions: List<String>? = null

    init {
        // Subscribes for the interactor's lifetime; events arriving before getAccountById are ignored
        // because accountDetails is still null.
        eventService.subscribe(this)
    }

    override suspend fun getAccountById(id: AccountId): AccountDetailsVO? {
        when (id) {
            is AccountId.IdAccountId -> {
                accountId = id.id
                // Regular accounts carry no transaction list, so stale ids from an earlier debt
                // load must not survive.
                transactions = null
                accountDetails = withContext(
                    backgroundContext,
                    AccountDetailsInteractorLoadAccountClosure2(repository, id, this)
                )
            }
            is AccountId.PayeeId -> {
                // The fields are assigned only after the load returns, so a load that throws
                // leaves the previous account in place.
                val (acc, list) = loadDebtDetails(id.debtAccountId, id.payee, id.instrumentId)
                accountId = id.debtAccountId
                transactions = list
                accountDetails = acc
            }
            else -> throw IllegalArgumentException("unsupported account id $id")
        }
        return accountDetails!!
    }

    override suspend fun getAccountState() {
        // Marks the details DELETED after the closure finishes, whatever the closure returns.
        withContext(backgroundContext, AccountDetailsInteractorRemoveAccountClosure2(repository, accountId))
        accountDetails?.apply {
            state = AccountDetailsVO.State.DELETED
            output?.updateAccount(this, true)
        }
    }

    override suspend fun getArchivedAccounts() {
        val state = withContext(
            backgroundContext,
            AccountDetailsInteractorExcludeFromBalanceStateClosure(repository, accountId)
        )
        accountDetails?.apply {
            // A null state from the closure is reported as DELETED, and the same rule holds in the
            // three methods below.
            this.state = state ?: AccountDetailsVO.State.DELETED
            output?.updateAccount(this, true)
        }
    }

    override suspend fun getBalanceAccounts() {
        val state = withContext(
            backgroundContext,
            AccountDetailsInteractorActivateAccountStateClosure(repository, accountId)
        )
        accountDetails?.apply {
            this.state = state ?: AccountDetailsVO.State.DELETED
            output?.updateAccount(this, true)
        }
    }

    override suspend fun getOffBalanceAccounts() {
        val state = withContext(
            backgroundContext,
            AccountDetailsInteractorIncludeInBalanceStateClosure(repository, accountId)
        )
        accountDetails?.apply {
            this.state = state ?: AccountDetailsVO.State.DELETED
            output?.updateAccount(this, true)
        }
    }

    override suspend fun getAccountBalance() {
        val state = withContext(
            backgroundContext,
            AccountDetailsInteractorArchiveAccountStateClosure(repository, accountId)
        )
        accountDetails?.apply {
            this.state = state ?: AccountDetailsVO.State.DELETED
            output?.updateAccount(this, true)
        }
    }

    private fun clearDetails() {
        accountDetails = null
        transactions = null
    }

    override suspend fun onEvent(event: TimelineChange) {
        // A reset invalidates everything; details must be reloaded through getAccountById before
        // further events are handled.
        if (event is ResetEvent) {
            clearDetails()
            return
        }
        // Events that arrive before any load, or after a reset, end here.
        val details = accountDetails ?: return
        when (event) {
            is DateChange -> {
                clock = PlatformDate().startOfDay()
                // Day changes do not refresh debt accounts; their details reload only through the
                // ChangeSet transaction checks.
                if (details.type != Account.Type.DEBT) {
                    updateCache()
                }
            }
            is ChangeSet -> {
                // Deletion of this account takes priority: it is reported once and no further
                // checks run.
                if (event.deleted.any { it.model == Model.ACCOUNT && it.id == details.id }) {
                    details.state = AccountDetailsVO.State.DELETED
                    output?.updateAccount(details, true)
                    return
                }
                if (details.type != Account.Type.DEBT && event.updated.any { it.model == Model.ACCOUNT && it.id == details.id }) {
                    updateCache()
                }
                if (details.type == Account.Type.DEBT) {
                    // Without a known transaction list there is nothing to compare, so no reload
                    // happens.
                    val transactions = transactions ?: return
                    if (shouldReloadDebtDetails(details, transactions, event)) {
                        // Debt details must carry a payee and an Instrument2.Data balance
                        // instrument, or this line and the cast throw.
                        val payee = details.payee!!
                        val (acc, list) = loadDebtDetails(
                            details.id,
                            payee,
                            (details.balance.instrument as Instrument2.Data).id
                        )
                        accountDetails = acc
                        this.transactions = list
                        // A reload reports false as the second argument, while deletion reports
                        // true.
                        output?.updateAccount(acc, false)
                    }
                }
            }
        }
    }

    // Reload is needed when a known debt transaction changed or any changed/inserted transaction belongs to this debt
    private suspend fun shouldReloadDebtDetails(details: AccountDetailsVO, transactions: List<String>, changeSet: ChangeSet): Boolean {
        // Deleting a known transaction triggers a reload right away, with no repository query.
        if (changeSet.deleted.any { it.model == Model.TRANSACTION && transactions.contains(it.id) }) {
            return true
        }
        val list = ArrayList<String>()
        // Because any is inline, return true inside the lambda exits shouldReloadDebtDetails at
        // once; updated transaction ids that are not known are collected into list.
        if (changeSet.updated.any {
                if (it.model == Model.TRANSACTION) {
                    if (transactions.contains(it.id)) {
                        return true
                    }
                    list.add(it.id)
                }
                false
            }) {
            return true
        }
        // Inserted transactions cannot be in the known list, so each one becomes a candidate.
        changeSet.inserted.forEach {
            if (it.model == Model.TRANSACTION) {
                list.add(it.id)
            }
        }
        val id = details.id
        val payee = details.payee!!
        val instrumentId = (details.balance.instrument as Instrument2.Data).id
        // Example: with known ids [a, b], an update to c and an insert of d give list [c, d]; if
        // the repository counts 1 of them for this debt, the result is true.
        return countDebtTransactions(id, payee, instrumentId, list) > 0
    }

    private suspend fun updateCache() {
        // The closure receives a copy; the interactor switches to that copy and notifies output
        // only when the first result is true.
        val acc = accountDetails?.copy() ?: return
        val (cache, isDeleted) = withContext(
            backgroundContext,
            AccountDetailsInteractorUpdateCacheClosure2(repository, acc, this)
        )
        if (cache) {
            accountDetails = acc
            output?.updateAccount(acc, isDeleted)
        }
    }

    private suspend fun countDebtTransactions(
        accountId: String,
        payee: TransactionPayee,
        instrumentId: String,
        transactions: List<String>
    ): Int {
        // Debt transactions are matched by the payee's normalized title, not by a payee id.
        val payeeId = payee.title.normalize()
        return withContext(
            backgroundContext,
            AccountDetailsInteractorCountDebtTransactionsClosure2(repository, payeeId, accountId, transactions, instrumentId)
        )
    }

    private suspend fun loadDebtDetails(
        accountId: String,
        payee: TransactionPayee,
        instrumentId: String
    ): Pair<AccountDetailsVO, List<String>?> {
        // The second value of the pair is nullable, and onEvent skips later debt reloads while the
        // stored list is null.
        return withContext(
            backgroundContext,
            AccountDetailsInteractorLoadDebtDetailsClosure2(repository, payee, accountId, instrumentId)
        )
    }
}
