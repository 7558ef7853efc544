package ru.dalretra.mobile.domain.interactor.accounts

import delegates.nullableDelegate
import app.changes.ChangeSet
import app.changes.DateChange
import app.changes.EventBus
import app.changes.EventListener
import app.changes.ResetEvent
import app.changes.TimelineChange
import kotlinx.coroutines.withContext
import ru.dalretra.mobile.data.repository.PluginRepository
import ru.dalretra.mobile.domain.eventbus.ScrapeEvent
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
import ru.dalretra.mobile.platform.create
import ru.dalretra.mobile.platform.createAsyncHandler
import updates.UpdateBatch
import kotlin.coroutines.CoroutineContext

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
     * The output is optional, and every output call is skipped while it is null.
     */
    var output: AccountListInteractorOutput? by nullableDelegate()
    private var connectionsHandler: IsolateStateAsyncHandler? = null
    private var accountsHandler: IsolateStateAsyncHandler? = null
    internal val connectionsInteractor = ConnectionsInteractor(preferences, pluginRepository)
    internal var platformDate = PlatformDate().create()

    /**
     * ACCOUNT groups use the balance filter, while debt, loan and deposit groups use the
     * off-balance filter. This map is passed to every account load.
     */
    internal val accountsFilters: Map<GroupType, AccountsFilter> = mapOf(
        GroupType.ACCOUNT to AccountsFilter.BALANCE,
        GroupType.DEBT to AccountsFilter.OFF_BALANCE,
        GroupType.LOAN to AccountsFilter.OFF_BALANCE,
        GroupType.DEPOSIT to AccountsFilter.OFF_BALANCE
    )
    /**
     * Initial expanding state per group. ACCOUNT can never be collapsed, and the other groups
     * start collapsed.
     */
    internal val expandingStates: List<Pair<GroupType, AccountHeaderItem.ExpandingState>> = listOf(
        GroupType.ACCOUNT to AccountHeaderItem.ExpandingState.NOT_COLLAPSIBLE,
        GroupType.DEBT to AccountHeaderItem.ExpandingState.COLLAPSED,
        GroupType.DEPOSIT to AccountHeaderItem.ExpandingState.COLLAPSED,
        GroupType.LOAN to AccountHeaderItem.ExpandingState.COLLAPSED
    )

    init {
        // Subscribed for the interactor's whole lifetime. No unsubscribe is shown in this class.
        eventService.subscribe(this)
    }

    // Waits for running work of both handlers before dropping them
    internal suspend fun invalidateCache() {
        connectionsHandler?.job?.join()
        connectionsHandler = null
        accountsHandler?.job?.join()
        accountsHandler = null
    }

    internal suspend fun processScrapeEvent(event: ScrapeEvent) {
        // Scrape events without a message are ignored, and so are events arriving before
        // connections were fetched.
        val id = event.message ?: return
        val (connections, updates) = (connectionsHandler ?: return).execute {
            withContext(
                backgroundContext,
                AccountListInteractorProcessScrapeEventClosure2x1(it, id, event, pluginManager)
            )
        }
        // The dialog is updated incrementally only when the closure reports connections and real
        // changes. Otherwise, a finished scrape triggers a full refetch, which also replaces
        // connectionsHandler.
        if (connections != null && updates?.isChanged() == true) {
            output?.showAccountDialog(connections, updates)
        } else if (event.type == ScrapeEvent.Type.FINISHED) {
            output?.showAccountDetails(fetchConnections())
        }
    }

    internal suspend fun reloadAccounts() {
        // Reloads only what has already been loaded once. Before the first loadAccounts call, or
        // after invalidateCache, nothing is shown.
        if (accountsHandler == null) return
        output?.showItems(loadAccounts())
        output?.showHeader(getBalance())
    }

    internal suspend fun reloadConnections() {
        // Same rule as reloadAccounts. Connections are refetched only if fetchConnections ran
        // before and no reset has dropped the handler since.
        if (connectionsHandler == null) return
        output?.showAccountDetails(fetchConnections())
    }

    internal suspend fun updateAccounts(
        inserted: List<ManagedObjectId>,
        updated: List<ManagedObjectId>,
        deleted: List<ManagedObjectId>
    ) {
        val (accountList, modifications, balance) = (accountsHandler ?: return).execute {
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
        // The groups are redrawn only when the batch reports changes. The header, by contrast, is
        // refreshed whenever the closure returns a balance.
        if (modifications.isChanged()) {
            output?.showGroups(accountList, modifications)
        }
        if (balance != null) {
            output?.showHeader(balance)
        }
    }

    internal suspend fun updateConnections(ids: List<String>) {
        val (connections, modifications) = (connectionsHandler ?: return).execute {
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
        val (accountList, updates) = (accountsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorSwitchFilterClosure2x1(it, type, filter))
        }
        // The updates may be null here, and null is treated as no change.
        if (updates?.isChanged() == true) {
            output?.showGroups(accountList, updates)
        }
    }

    override fun showMessage(plugin: String) {
        connectionsInteractor.dismissPlugin(plugin)
    }

    override suspend fun collapseGroup(type: GroupType) {
        val (accounts, updates) = (accountsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorCollapseGroupClosure2x1(it, type))
        }
        if (updates.isChanged()) {
            output?.showGroups(accounts, updates)
        }
    }

    override suspend fun deleteConnection(connection: ConnectionItem) {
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

    override suspend fun scrape(connection: ConnectionItem) {
        // Runs before the handler check, so it happens even when connections have not been fetched
        // yet.
        pluginManager.reportError(connection.id)
        val (connections, updates) = (connectionsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorScrapeClosure2x1(it, pluginManager, connection))
        }
        if (connections != null && updates?.isChanged() == true) {
            output?.showAccountDialog(connections, updates)
        }
    }

    override suspend fun loadAccounts(): List<AccountListItem> {
        val handler = createAsyncHandler(IsolateState(LoadAccountsCache))
        val items = handler.execute {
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
        // The handler is stored only after the load finishes, so reloadAccounts, updateAccounts
        // and the group actions stay no-ops until a first full load succeeds. If the load throws,
        // any previous handler is kept.
        return items.also { this.accountsHandler = handler }
    }

    override suspend fun fetchConnections(): ConnectionsVO {
        val handler = createAsyncHandler(IsolateState(FetchConnectionsCache))
        // Unlike loadAccounts, the handler is stored before executing. Scrape and connection
        // events arriving during the fetch can therefore use its state even before the first
        // result is returned.
        this.connectionsHandler = handler
        return handler.execute {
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

    override suspend fun getBalance(): BalanceVO {
        if (accountsHandler == null) {
            loadAccounts()
        }
        // The non-null assertion depends on loadAccounts having stored a handler. On first use,
        // the accounts are loaded once just to compute the balance.
        return accountsHandler!!.execute(AccountListInteractorGetBalanceClosure2(this))
    }

    override suspend fun expandGroup(type: GroupType) {
        val (accounts, updates) = (accountsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorExpandGroupClosure2x1(it, type))
        }
        if (updates.isChanged()) {
            output?.showGroups(accounts, updates)
        }
    }

    override suspend fun expandConnections() {
        val connections = (connectionsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorExpandConnectionsConnectionsClosure1x1(it))
        }
        // The collapsed flag is persisted only after the handler has run. An empty batch makes the
        // view redraw from the returned connections without item diffs.
        preferences.setConnectionsCollapsed(false)
        output?.showAccountDialog(connections, UpdateBatch())
    }

    override suspend fun collapseConnections() {
        val connections = (connectionsHandler ?: return).execute {
            withContext(backgroundContext, AccountListInteractorCollapseConnectionsConnectionsClosure1x1(it))
        }
        preferences.setConnectionsCollapsed(true)
        output?.showAccountDialog(connections, UpdateBatch())
    }

    // EventListener

    override suspend fun onEvent(event: TimelineChange) {
        when (event) {
            is ResetEvent -> invalidateCache()
            is ScrapeEvent -> processScrapeEvent(event)
            is ChangeSet -> if (event.updated.any { it.model == Model.USER || it.model == Model.INSTRUMENT }) {
                reloadAccounts()
                reloadConnections()
            } else {
                // Only deleted connections trigger the connection update, and an empty result
                // skips it.
                val ids = event.deleted.filter { it.model == Model.CONNECTION }.map { it.id }
                if (ids.isNotEmpty()) {
                    updateConnections(ids = ids)
                }
                // The account update receives the full inserted, updated and deleted lists, not
                // only account entries.
                if (event.all.any { it.model == Model.ACCOUNT }) {
                    updateAccounts(event.inserted, event.updated, event.deleted)
                }
            }
            is DateChange -> {
                // The date is replaced before reloading, so the rebuilt lists and balance use the
                // new current date.
                platformDate = PlatformDate().create()
                reloadAccounts()
                reloadConnections()
            }
        }
    }
}
