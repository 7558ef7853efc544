/*
 * Builds the account sections, balance header and connection list for an AccountListView, keeping
 * per-screen state in two IsolateStateAsyncHandler instances: one over AccountComparators for
 * accounts and one over ConnectionsCache for connections. The loadAccounts and loadConnections
 * methods create these handlers. Every later toggle, filter or incremental update runs a closure
 * on backgroundContext against the stored handler and returns early when that handler is null. Bus
 * events arrive in onEvent: ResetEvent drops both handlers, ChangeSet and DateChange trigger
 * reloads or incremental updates, and ScrapeEvent refreshes connections. The top-level functions
 * turn ManagedObjectContext data into list items, expanding a debt account into per-payee entries
 * and adding prompt states to connections.
 */
package ru.dalretra.mobile.domain.interactor.accounts

import delegates.weak as nullableDelegate
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
import ru.dalretra.mobile.domain.interactor.accounts.model.AccountComparators
import ru.dalretra.mobile.domain.interactor.accounts.model.ConnectionsCache
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountListItem.GroupType
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem.ConnectionItem
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.platform.IsolateState
import ru.dalretra.mobile.platform.IsolateStateAsyncHandler
import ru.dalretra.mobile.platform.PlatformDate
import ru.dalretra.mobile.platform.createAsyncHandler
import tableview.UpdateBatch
import kotlin.coroutines.CoroutineContext
import app.accounts.AccountIdResolver
import amount.Amount
import app.connections.buildConnectionList
import range.DateRange
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountDebtHeaderItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.AddAccountItem
import ru.dalretra.mobile.domain.interactor.accounts.model.items.ConnectionListItem
import ru.dalretra.mobile.domain.model.AccountId
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObject
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.entity.User
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.ChangeTrackingFilter
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2
import ru.dalretra.mobile.domain.service.balance.BalanceService
import ru.dalretra.mobile.domain.service.instrument.convert
import ru.dalretra.mobile.platform.DateUtils
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.isNotZero
import ru.dalretra.mobile.platform.normalize

class AccountListInteractor(
    val repository: Repository,
    val preferences: PluginPreferences,
    val pluginRepository: PluginRepository,
    private val eventService: EventBus,
    val backgroundContext: CoroutineContext,
    val pluginManager: PluginBridge,
    internal val accountsGroupControllerFactory: AccountGroupFactory
): AccountListInteractor2, EventListener {
    /**
     * Delegated to delegates.weak, so it can be null at any time; every push to the view goes
     * through a safe call and is skipped then.
     */
    var output: AccountListView? by nullableDelegate()
    /**
     * Null until loadConnections runs, and again after a ResetEvent; connection operations return
     * early while it is null.
     */
    private var connectionsHandler: IsolateStateAsyncHandler<ConnectionsCache>? = null
    /**
     * Null until loadAccounts finishes, and again after a ResetEvent; account operations return
     * early while it is null, except loadBalance, which loads first.
     */
    private var accountsHandler: IsolateStateAsyncHandler<AccountComparators>? = null
    internal val connectionsInteractor = ConnectionsInteractor(preferences, pluginRepository)
    internal var platformDate = PlatformDate()

    /**
     * Starting filter per group, handed with expandingStates into the load closure: only ACCOUNT
     * starts on BALANCE.
     */
    internal val accountsFilters: Map<GroupType, AccountsFilter> = mapOf(
        GroupType.ACCOUNT to AccountsFilter.BALANCE,
        GroupType.DEBT to AccountsFilter.OFF_BALANCE,
        GroupType.LOAN to AccountsFilter.OFF_BALANCE,
        GroupType.DEPOSIT to AccountsFilter.OFF_BALANCE
    )
    /**
     * Starting header state per group: ACCOUNT can never collapse, and the other three groups
     * start collapsed.
     */
    internal val expandingStates: List<Pair<GroupType, AccountHeaderItem.ExpandingState>> = listOf(
        GroupType.ACCOUNT to AccountHeaderItem.ExpandingState.NOT_COLLAPSIBLE,
        GroupType.DEBT to AccountHeaderItem.ExpandingState.COLLAPSED,
        GroupType.DEPOSIT to AccountHeaderItem.ExpandingState.COLLAPSED,
        GroupType.LOAN to AccountHeaderItem.ExpandingState.COLLAPSED
    )

    init {
        // Runs after the property initializers above, so every field is set before the first event
        // can reach onEvent.
        eventService.subscribe(this)
    }

    // Waits for running work of both handlers before dropping them
    internal suspend fun invalidateCache() {
        // Joining before clearing means a reset does not abandon a job that is still writing the
        // handler's state.
        connectionsHandler?.job?.join()
        connectionsHandler = null
        accountsHandler?.job?.join()
        accountsHandler = null
    }

    internal suspend fun processScrapeEvent(event: ScrapeEvent) {
        // A scrape event without a message is ignored, and so is one arriving before connections
        // were ever loaded.
        val id = event.message ?: return
        val (connections, updates) = (connectionsHandler ?: return).use {
            withContext(
                backgroundContext,
                AccountListInteractorProcessScrapeEventClosure2x1(it, id, event, pluginManager)
            )
        }
        // Incremental results win. Otherwise a FINISHED scrape falls back to a full
        // loadConnections, which also replaces connectionsHandler.
        if (connections != null && updates?.isChanged() == true) {
            output?.showAccountDialog(connections, updates)
        } else if (event.type == ScrapeEvent.Type.FINISHED) {
            output?.showAccountDetails(loadConnections())
        }
    }

    internal suspend fun reloadAccounts() {
        // Reloads only screens that loaded accounts before. loadAccounts installs a new handler,
        // and loadBalance then reads that new handler.
        if (accountsHandler == null) return
        output?.showItems(loadAccounts())
        output?.showHeader(loadBalance())
    }

    internal suspend fun reloadConnections() {
        // Same rule as reloadAccounts. Connections are refetched only if loadConnections ran
        // before and no reset has dropped the handler since.
        if (connectionsHandler == null) return
        output?.showAccountDetails(loadConnections())
    }

    internal suspend fun updateAccounts(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ) {
        // The closure gets the raw id lists and the current platformDate and returns the new list,
        // a change batch and an optional balance.
        val (accountList, modifications, balance) = (accountsHandler ?: return).use {
            withContext(
                backgroundContext,
                AccountListInteractorUpdateAccountsClosure2x1(
                    it,
                    repository,
                    deleted,
                    updated,
                    platformDate,
                    preferences.preferences,
                    inserted
                )
            )
        }
        // The groups and the header are pushed independently: a change can move the balance
        // without changing any rows, and the reverse.
        if (modifications.isChanged()) {
            output?.showGroups(accountList, modifications)
        }
        if (balance != null) {
            output?.showHeader(balance)
        }
    }

    internal suspend fun updateConnections(ids: List<String>) {
        val (connections, modifications) = (connectionsHandler ?: return).use {
            withContext(
                backgroundContext,
                AccountListInteractorUpdateConnectionsClosure2x1(
                    it,
                    repository,
                    pluginManager,
                    connectionsInteractor,
                    preferences,
                    pluginRepository,
                    platformDate
                )
            )
        }
        if (modifications.isChanged()) {
            output?.showAccountDialog(connections, modifications)
        }
    }

    // AccountListInteractor2

    override suspend fun switchFilter(type: GroupType, filter: AccountsFilter) {
        // The closure returns a nullable batch, so a missing batch and an empty one both leave the
        // view untouched.
        val (accountList, updates) = (accountsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorSwitchFilterClosure2x1(it, type, filter))
        }
        if (updates?.isChanged() == true) {
            output?.showGroups(accountList, updates)
        }
    }

    override fun hideConnectionPrompt(plugin: String) {
        // Synchronous and handler-free, so it works even before connections are loaded.
        connectionsInteractor.dismissPlugin(plugin)
    }

    override suspend fun collapseGroup(type: GroupType) {
        val (accounts, updates) = (accountsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorCollapseGroupClosure2x1(it, type))
        }
        if (updates.isChanged()) {
            output?.showGroups(accounts, updates)
        }
    }

    override suspend fun removeConnection(connection: ConnectionItem) {
        // Runs the delete closure on backgroundContext and pushes nothing to output itself.
        withContext(
            backgroundContext,
            AccountListInteractorDeleteConnectionClosure2(
                repository,
                connection.id,
                preferences,
                connection.pluginId,
                pluginManager
            )
        )
    }

    override suspend fun scrapeConnection(connection: ConnectionItem) {
        // Called before the handler check, so it runs even when connections were never loaded.
        pluginManager.reportError(connection.id)
        val (connections, updates) = (connectionsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorScrapeClosure2x1(it, pluginManager, connection))
        }
        if (connections != null && updates?.isChanged() == true) {
            output?.showAccountDialog(connections, updates)
        }
    }

    override suspend fun loadAccounts(): List<AccountSectionVO> {
        // A fresh AccountComparators state is used on every load, so earlier filter and expansion
        // changes are not carried over.
        val handler = createAsyncHandler(IsolateState(::AccountComparators))
        val items = handler.use {
            withContext(
                backgroundContext,
                AccountListInteractorLoadAccountsAccountsClosure1x1(
                    it,
                    repository,
                    platformDate,
                    preferences.preferences,
                    accountsGroupControllerFactory,
                    accountsFilters,
                    expandingStates
                )
            )
        }
        // The handler is stored only after the load succeeds; if the closure throws,
        // accountsHandler keeps its previous value.
        return items.also { this.accountsHandler = handler }
    }

    override suspend fun loadConnections(): ConnectionsVO {
        val handler = createAsyncHandler(IsolateState(::ConnectionsCache))
        // Unlike loadAccounts, the handler is stored before loading, so scrape and change events
        // during the load already find it.
        this.connectionsHandler = handler
        return handler.use {
            withContext(
                backgroundContext,
                AccountListInteractorFetchConnectionsClosure2x1(
                    it,
                    preferences,
                    repository,
                    pluginManager,
                    connectionsInteractor,
                    pluginRepository,
                    platformDate
                )
            )
        }
    }

    override suspend fun loadBalance(): BalanceVO {
        // Ensures the handler exists; the list returned by loadAccounts is discarded here.
        if (accountsHandler == null) {
            loadAccounts()
        }
        // The non-null assertion relies on loadAccounts having assigned the handler. This closure
        // runs directly, not wrapped in withContext(backgroundContext).
        return accountsHandler!!.use(AccountListInteractorGetBalanceClosure2(this))
    }

    override suspend fun expandGroup(type: GroupType) {
        val (accounts, updates) = (accountsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorExpandGroupClosure2x1(it, type))
        }
        if (updates.isChanged()) {
            output?.showGroups(accounts, updates)
        }
    }

    override suspend fun expandConnections() {
        val connections = (connectionsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorExpandConnectionsConnectionsClosure1x1(it))
        }
        // The preference is written only after the closure returns. An empty UpdateBatch makes the
        // view redraw from the returned connections alone.
        preferences.isConnectionsCollapsed = false
        output?.showAccountDialog(connections, UpdateBatch())
    }

    override suspend fun collapseConnections() {
        val connections = (connectionsHandler ?: return).use {
            withContext(backgroundContext, AccountListInteractorCollapseConnectionsConnectionsClosure1x1(it))
        }
        preferences.isConnectionsCollapsed = true
        output?.showAccountDialog(connections, UpdateBatch())
    }

    // EventListener

    override suspend fun onEvent(event: TimelineChange) {
        // For a ChangeSet, a USER or INSTRUMENT update forces a full reload of both lists and
        // skips the incremental path. Converted balances depend on the user's currency and on
        // instruments.
        when (event) {
            is ResetEvent -> invalidateCache()
            is ScrapeEvent -> processScrapeEvent(event)
            is ChangeSet -> if (event.updated.any { it.model == Model.USER || it.model == Model.INSTRUMENT }) {
                reloadAccounts()
                reloadConnections()
            } else {
                // Only deleted CONNECTION objects count here; inserted or updated connections do
                // not trigger this path.
                val ids = event.deleted.filter { it.model == Model.CONNECTION }.map { it.id }
                if (ids.isNotEmpty()) {
                    updateConnections(ids = ids)
                }
                // Any inserted, updated or deleted ACCOUNT sends all three id lists to
                // updateAccounts.
                if (event.all.any { it.model == Model.ACCOUNT }) {
                    updateAccounts(event.inserted, event.updated, event.deleted)
                }
            }
            is DateChange -> {
                // Closures take platformDate by value at call time, so it is replaced before the
                // reloads. Currency conversion and the 30-day window both depend on it.
                platformDate = PlatformDate()
                reloadAccounts()
                reloadConnections()
            }
        }
    }
}

/**
 * Public entry point that only forwards to the private builder below.
 */
fun loadAccountItems(
    context: ManagedObjectContext,
    date: PlatformDate,
    accountIds: Collection<String>?,
    preferences: Preferences
): List<AccountItem> {
    return buildAccountItems(context, date, accountIds, preferences)
}

fun loadAccountListItems(
    context: ManagedObjectContext,
    date: PlatformDate,
    preferences: Preferences
): List<AccountListItem> {
    return buildAccountListItems(context, date, preferences)
}

internal fun loadConnectionItems(
    context: ManagedObjectContext,
    bridge: PluginBridge,
    connectionsInteractor: ConnectionsInteractor,
    pluginPreferences: PluginPreferences,
    repository: PluginRepository,
    date: PlatformDate
): List<ConnectionListItem> {
    return buildConnectionItems(context, bridge, connectionsInteractor, pluginPreferences, repository, date)
}

fun loadDebtAccounts(
    context: ManagedObjectContext,
    date: PlatformDate,
    accounts: List<AccountItem>
): List<AccountListItem>? {
    return findDebtAccounts(context, date, accounts)
}

/**
 * Existence check: fetching at most one transaction, with only its id, keeps the query small.
 */
fun hasTransactionsInRange(accounts: Set<String>, context: ManagedObjectContext, inRange: DateRange<PlatformDate>): Boolean {
    val transactions = context.fetch<Transaction>(
        FetchRequest(
            predicate = TransactionFilter2(
                date = inRange,
                accountIds = accounts
            ),
            propertiesToFetch = setOf(ManagedObject.idKey),
            limit = 1
        )
    )
    // True when at least one transaction of the given accounts falls in the range.
    return !transactions.isEmpty()
}

private fun buildAccountItems(
    context: ManagedObjectContext,
    date: PlatformDate,
    accountIds: Collection<String>?,
    preferences: Preferences
): List<AccountItem> {
    val user = context.user
    val accounts = context.fetch<Account>(
        FetchRequest(
            predicate = AccountPredicate(
                ids = accountIds,
                userId = user.id
            )
        )
    )

    // Resolved once per call and compared with each account id to set isDefault.
    val lastUsedAccountId = AccountIdResolver().getDefaultAccountId(user.id, preferences)

    return accounts.map { account ->
        val balance = user.currency.convert(account.balance, account.instrument, date)
        // Remaining credit of cards and checking accounts: limit plus balance, never below zero
        val converted = when {
            account.type == Account.Type.CARD || account.type == Account.Type.CHECKING -> {
                // A zero limit yields null, so available and availableMainCurrency are both null.
                // Example: limit 50000 with balance -12000 gives 38000; with balance -60000 the
                // sum is -10000, which is clamped to zero.
                if (account.creditLimit.isNotZero()) {
                    val creditLimit = account.creditLimit + account.balance
                    if (creditLimit.signum() < 0) Decimal.ZERO else creditLimit
                } else null
            }
            else -> null
        }
        AccountItem(
            type = accountTypeFromModel(account.type),
            id = account.id,
            title = account.title,
            balance = Amount(account.balance, account.instrument.toData()),
            balanceMainCurrency = Amount(balance, user.currency.toData()),
            companyId = account.company?.id,
            available = converted?.let { Amount(it, account.instrument.toData()) },
            availableMainCurrency = converted?.let { Amount(user.currency.convert(it, account.instrument, date), user.currency.toData()) },
            state = when {
                // Archived takes precedence, so an archived account is never reported as BALANCE
                // or OFF_BALANCE.
                account.isArchived -> AccountItem.State.ARCHIVED
                account.isInBalance -> AccountItem.State.BALANCE
                else -> AccountItem.State.OFF_BALANCE
            },
            isInBalance = account.isInBalance,
            isSavings = account.isSavings,
            isDefault = account.id == lastUsedAccountId
        )
    }
}

private fun buildAccountListItems(
    context: ManagedObjectContext,
    date: PlatformDate,
    preferences: Preferences
): List<AccountListItem> {
    // findDebtAccounts expands only the first DEBT item, and the loop inserts that same list in
    // place of each DEBT item.
    val accounts = buildAccountItems(context, date, null, preferences)
    val debtAccounts = findDebtAccounts(context, date, accounts)
    return ArrayList<AccountListItem>().apply {
        accounts.forEach { account ->
            if (account.type == AccountItem.Type.DEBT) {
                // Reached only when a DEBT item exists, and then findDebtAccounts returned
                // non-null, so the assertion holds.
                addAll(debtAccounts!!)
            } else {
                add(account)
            }
        }
        // The add-account row is always appended last, even when there are no accounts.
        add(AddAccountItem())
    }.toList()
}

private fun buildConnectionItems(
    context: ManagedObjectContext,
    bridge: PluginBridge,
    connectionsInteractor: ConnectionsInteractor,
    pluginPreferences: PluginPreferences,
    repository: PluginRepository,
    date: PlatformDate
): List<ConnectionListItem> {
    // Only ConnectionItem entries get isScraping from the bridge; other list items pass through
    // unchanged.
    val connection =
        buildConnectionList(context, repository).map { if (it is ConnectionListItem.ConnectionItem) it.copy(isScraping = bridge.isEnabled(it.id)) else it }
    // Company ids are de-duplicated before loading the connected accounts.
    val ids = connection.map { it.companyId }.toSet()
    val connectedAccounts = connectionsInteractor.loadConnections(context, ids)
    // For a single user, mark connections whose accounts had transactions recently as disconnected
    val updatedAccounts =
        if (hasMultipleUsers(context).not()) {
            // For a day D the window runs from D minus 30 days to D plus 1 day.
            val last30Days = DateRange(DateUtils.plusDays(date, -30), DateUtils.plusDays(date, 1))
            connectedAccounts.map {
                // Only plugins that are not marked deleted and whose prompt state second value is
                // zero or less are checked.
                if (pluginPreferences.isConnectionDeleted(it.pluginId).not() && pluginPreferences.getPromptState(it.pluginId).second <= 0) {
                    val accountIds = findAccountIdsForPayee(it.companyId, context)
                    if (accountIds.isNotEmpty() && hasTransactionsInRange(accountIds, context, last30Days)) {
                        it.copy(
                            promptType = ConnectionListItem.PromptType.DISCONNECTED
                        )
                    } else {
                        it
                    }
                } else it
            }
        } else
            connectedAccounts

    // Order is fixed: connection rows, then the connected-account rows, then the add-connection
    // row last.
    return connection + updatedAccounts + (ConnectionListItem.AddConnectionItem)
}

private fun buildDebtAccounts(context: ManagedObjectContext, item: AccountItem, date: PlatformDate): List<AccountListItem> {
    // Balances come from BalanceService for this one account; zero balances are dropped, so no
    // item with a zero balance is built.
    val balances = BalanceService(context, setOf(item.id), date).calculateBalances(null)
        .filter { it.balance.isNotZero() }
    val user = context.user
    val debtItems: MutableList<AccountItem> = ArrayList()
    for (entry in balances) {
        val instrument = entry.getInstrument(context)
        // Expects every balance entry to be keyed by a payee; any other AccountId subtype fails
        // this cast with an exception.
        val payee = (entry.accountId as AccountId.PayeeId).payee
        // One item per payee and instrument. For example, title T and instrument id 5 give
        // normalize(T) + "_5".
        val id = payee.title.normalize() + "_" + instrument.id
        debtItems.add(
            AccountItem(
                type = AccountItem.Type.DEBT,
                id = id,
                title = payee.title,
                balance = Amount(entry.balance, instrument.toData()),
                balanceMainCurrency = Amount(entry.balanceInMainCurrency, user.currency.toData()),
                state = item.state,
                accountId = item.id,
                payee = payee,
                isInBalance = item.isInBalance,
                isSavings = false,
                isDefault = false
            )
        )
    }
    // Sorting by sign puts negative balances first. groupBy keeps that order, so the LOAN section
    // comes before the DEBT section, each sorted by title and then id.
    debtItems.sortWith(compareBy({
        it.balance.signum()
    }, {
        it.title
    }, {
        it.id
    }))
    val grouping =
        debtItems.groupBy {
            when {
                // A positive balance goes under the DEBT header and a negative balance under LOAN.
                it.balance.signum() > 0 -> AccountDebtHeaderItem.Type.DEBT
                it.balance.signum() < 0 -> AccountDebtHeaderItem.Type.LOAN
                else -> null
            }
        }
    val accountListItems: MutableList<AccountListItem> = ArrayList()
    grouping.forEach { (type, items) ->
        if (type != null) {
            // Each section header takes the state of the source debt account.
            accountListItems.add(AccountDebtHeaderItem(type, item.state))
            accountListItems.addAll(items)
        }
    }
    return accountListItems
}

private fun findDebtAccounts(
    context: ManagedObjectContext,
    date: PlatformDate,
    accounts: List<AccountItem>
): List<AccountListItem>? {
    // Only the first DEBT account is expanded; the result is null when the list has none.
    val pos = accounts.indexOfFirst { it.type == AccountItem.Type.DEBT }
    if (pos >= 0) {
        return buildDebtAccounts(context, accounts[pos], date)
    }
    return null
}

fun findAccountIdsForPayee(id: String, context: ManagedObjectContext): Set<String> {
    // Fetches only ids of accounts whose company is the given id; an empty set means the payee has
    // no accounts.
    return context.fetch<Account>(
        FetchRequest(
            predicate = AccountPredicate(
                companyIds = setOf(id)
            ),
            propertiesToFetch = setOf(ManagedObject.idKey)
        )
    ).map { it.id }.toSet()
}

/**
 * The when has no else branch, so a new Account.Type value fails to compile until it is mapped.
 * CASH and EMONEY share CASH, and CHECKING maps to ACCOUNT.
 */
private fun accountTypeFromModel(type: Account.Type) = when (type) {
    Account.Type.CARD -> AccountItem.Type.CARD
    Account.Type.CHECKING -> AccountItem.Type.ACCOUNT
    Account.Type.LOAN -> AccountItem.Type.LOAN
    Account.Type.DEBT -> AccountItem.Type.DEBT
    Account.Type.DEPOSIT -> AccountItem.Type.DEPOSIT
    Account.Type.CASH, Account.Type.EMONEY -> AccountItem.Type.CASH
}

fun hasMultipleUsers(context: ManagedObjectContext): Boolean {
    val users = context.fetch<User>(
        FetchRequest(
            predicate = ChangeTrackingFilter()
        )
    )
    // True only for two or more users; buildConnectionItems skips its prompt check in that case.
    return users.size > 1
}
