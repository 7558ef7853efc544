/*
 * Matches the accounts a plugin reports against the Account objects in a ManagedObjectContext.
 * Each plugin account ends up in one of three ways: linked to an existing account, linked to a
 * newly inserted one, or recorded as skipped. Batches enter through awaitResult and single
 * accounts through accountOf. Both validate the input, match it in findAccountByDataReference, ask
 * the AccountSyncCallback when a choice is needed, and copy the plugin data into the account
 * through updateAccount. The outcome is kept in three maps that later calls read:
 * accountsByReference, linkedAccounts and accountsBySyncId. normalizeParams, getPreferences and
 * getSettings run after resolution, because they read the balances and links recorded there.
 */
package ru.dalretra.mobile.domain.plugin

import app.budget.Place as Company
import app.budget.Instrument2 as Instrument
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.plugin.PluginAccount
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped
import ru.dalretra.mobile.data.plugin.PluginTransaction
import ru.dalretra.mobile.domain.model.FetchRequest
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.SortDescriptor
import ru.dalretra.mobile.domain.model.entity.Account
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.MoneyOperation
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.model.predicate.AccountPredicate
import ru.dalretra.mobile.domain.model.predicate.CompanyPredicate
import ru.dalretra.mobile.domain.model.predicate.ConnectionPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentPredicate
import ru.dalretra.mobile.domain.model.predicate.InstrumentRatePredicate
import ru.dalretra.mobile.domain.model.predicate.MerchantPredicate
import ru.dalretra.mobile.domain.model.predicate.NotificationPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionPredicate2 as ReminderMarkerPredicate
import ru.dalretra.mobile.domain.model.predicate.TagPredicate
import ru.dalretra.mobile.domain.model.predicate.TransactionFilter2 as TransactionPredicate
import ru.dalretra.mobile.domain.model.predicate.UserPredicate
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.UuidGenerator
import ru.dalretra.mobile.platform.isNotZero
import app.accounts.AccountIdResolver
import sync.SyncProgress
import ru.dalretra.mobile.util.Either

/**
 * Every branch that asks the user needs setSyncCallback to have been called first. Without a
 * callback those branches return Left("[IIN]") instead of prompting. connection may be null. When
 * it is null, matching is looser, duplicate links are merged instead of rejected, and only
 * accounts with SMS recognition enabled are linked automatically.
 */
class PluginAccountHandler(
    val context: ManagedObjectContext,
    instrumentHandlerFactory: PluginStoreFactory,
    private val preferences: Preferences,
    val connection: Connection?,
    skippedAccounts: List<PluginAccountSkipped>?
) : PluginEnvironment {

    /**
     * Read by syncAccounts, accountOf and confirmAccountData. When it is null and a prompt is
     * needed, they return an error instead of failing.
     */
    private var syncCallback: AccountSyncCallback? = null
    /**
     * Computed once, at construction. A connection that exists but is not yet inserted counts as
     * false here. It still counts as non-null wherever the code checks connection directly. So
     * such a connection gets the no-prompt path in syncAccounts but the strict validation in
     * validateAccount.
     */
    private var hasConnection: Boolean = connection != null && connection.isInserted
    /**
     * Stores null results as well as found companies. findCompany uses containsKey to tell a
     * cached miss from a name it has never looked up, so each unknown name is fetched once.
     */
    private val companyCache: MutableMap<String, Company?> = mutableMapOf()
    /**
     * Created on the first findAccount call with a non-null name. Calls with a null name never
     * build it.
     */
    private val instrumentHandler by lazy(PluginAccountHandlerInstrumentHandlerClosure2(instrumentHandlerFactory, this))
    /**
     * Fetches every stored Account once, with no predicate, on first use. Accounts that
     * updateAccount inserts later are not added to this list. Without a connection,
     * findAccountByDataReference also searches the accounts held in linkedAccounts.
     */
    private val accountsInDb: List<Account> by lazy {
        context.fetch(FetchRequest(Account::class, null, emptySet(), emptyList(), 0, 0))
    }
    /**
     * Caches the resolved state per reference, for both ById and ByData keys, so a reference is
     * resolved once. getPreferences builds its result from the ById entries.
     */
    private val accountsByReference: MutableMap<PluginTransaction.AccountReference, PluginAccountState> =
        mutableMapOf()
    /**
     * Keyed by the id of the stored Account. It holds at most one state per stored account.
     * accountOf uses it to detect a second plugin account aimed at the same stored account.
     * normalizeParams uses it to look up the balances recorded at link time.
     */
    private val linkedAccounts: MutableMap<String, PluginAccountState> =
        mutableMapOf()
    /**
     * Holds the states that are not linked to a stored account. It is seeded from the skipped
     * accounts passed in and exported again by getSettings. Keys are normally plugin account ids.
     * accountOf and relinkAccount also look entries up by a stored Account id, and when found they
     * move the entry under the plugin id.
     */
    private val accountsBySyncId: MutableMap<String, PluginAccountState> =
        skippedAccounts?.associateBy({ it.id }, { it.toAccountState() })
            ?.toMutableMap() ?: mutableMapOf()
    /**
     * Stores null results as well, so createAccount runs its query at most once per (id, forKey,
     * instrument).
     */
    private val accountByKeyCache: MutableMap<Triple<String, Boolean, Instrument>, Account?> =
        mutableMapOf()

    /**
     * Any method returning Left cancels the sync; the callers turn it into an error string.
     */
    interface AccountSyncCallback {
        // chooseAccount is shown a freshly inserted draft together with the existing options.
        // Returning the draft keeps it, returning another account links that one and deletes the
        // draft, and returning null skips the plugin account.
        @Throws(InterruptedException::class)
        fun chooseAccount(
            account: Account,
            options: List<Account>,
            company: Company?,
            progress: SyncProgress
        ): Either<String, Account?>
        // Returning an account other than the one passed makes accountOf delete the passed draft.
        fun confirmAccount(
            account: Account,
            context: ManagedObjectContext
        ): Either<String, Account>
        // States left out of the returned list are skipped by syncAccounts. States kept in it are
        // removed from accountsBySyncId.
        @Throws(InterruptedException::class)
        fun selectAccounts(
            accounts: List<PluginAccountState>,
            company: Company?
        ): Either<String, List<PluginAccountState>>
    }

    /**
     * Can be replaced or cleared between calls. Each prompt reads the current value.
     */
    fun setSyncCallback(callback: AccountSyncCallback?) {
        syncCallback = callback
    }

    /**
     * The instrument is looked up by name through instrumentHandler.
     */
    override fun findAccount(accountName: String?): Instrument? {
        return if (accountName == null) null else instrumentHandler.loadAccountData(accountName)
    }

    /**
     * Decides which states this pass will try to link. With an established connection, the user
     * picks the states. Without one, no prompt is shown: every state already registered in
     * accountsBySyncId is dropped. For example, states P1 and P2 with only P2 skipped earlier
     * returns [P1].
     */
    @Throws(InterruptedException::class)
    private fun syncAccounts(accounts: List<PluginAccountState>): Either<String, List<PluginAccountState>> {
        return if (hasConnection) {
            // Checked only on the connection path, because only that path prompts.
            val callback = syncCallback ?: return Either.Left("[IIN]")
            // hasConnection is only true when connection is non-null.
            val syncCompany = connection!!.company
            when (val either = callback.selectAccounts(accounts, syncCompany)) {
                is Either.Right -> {
                    val updatedAccounts = either.value
                    accounts.forEach {
                        // Kept states leave the skipped map. Every other state is skipped, so
                        // getSettings reports it as skipped.
                        if (updatedAccounts.contains(it)) {
                            unlinkAccount(it)
                        } else {
                            skipAccount(it)
                        }
                    }
                    Either.Right(updatedAccounts)
                }

                is Either.Left -> Either.Left("[PSC] Plugin synchronization is cancelled by user")
            }
        } else {
            // States skipped in confirmAccountData are added to accountsBySyncId, so the next loop
            // pass in awaitResult drops them here.
            Either.Right(
                accounts.filter {
                    !accountsBySyncId.keys.contains(it.id)
                }
            )
        }
    }

    // A sync id repeated for the same instrument resolves to the state registered first
    private fun linkAccountBySyncId(
        account: PluginAccountState,
        accountsBySyncId: MutableMap<Pair<String, String>, PluginAccountState>,
    ): Either<String, PluginAccountState> {
        // The key pairs a sync id with the instrument id. The same sync id under two different
        // instruments counts as two accounts. A state with null syncIds never matches and
        // registers nothing.
        val duplicateSyncId: String? = account.syncIds?.firstOrNull {
            accountsBySyncId.keys.contains(it to account.instrument.id)
        }
        return if (duplicateSyncId != null) {
            val key = duplicateSyncId to account.instrument.id
            // Without a connection, the plugin account is folded into the state registered first.
            // With a connection, the whole batch fails.
            if (connection == null) {
                Either.Right(accountsBySyncId.getValue(key))
            } else {
                Either.Left("[ASE] Sync id $duplicateSyncId duplicates in imported accounts")
            }
        } else {
            // Registers every sync id of the state, so a later account sharing any one of them is
            // caught.
            account.syncIds?.forEach { accountsBySyncId[it to account.instrument.id] = account }
            Either.Right(account)
        }
    }

    /**
     * Resolves one plugin account and links it, prompting through confirmAccount when nothing
     * suitable exists. Repeated calls for the same id return the cached state. A previously
     * skipped id returns its skipped state with only type, title and instrument refreshed, and no
     * matching is done.
     */
    override fun accountOf(
        account: PluginAccount
    ): Either<String, PluginAccountState> {
        // After this check, id and title are non-null, and a non-empty instrument resolves.
        validateAccount(account)?.let { return Either.Left(it) }
        val reference = PluginTransaction.AccountReference.ById(account.id!!)
        accountsByReference[reference]?.let {
            return Either.Right(it) // уже обработан ранее
        }
        accountsBySyncId[account.id]?.let { linkedAccount ->
            linkedAccount.type = parseAccountType(account.type)
            linkedAccount.title = account.title
            linkedAccount.instrument = findAccount(account.instrument)!!
            accountsByReference[reference] = linkedAccount
            return Either.Right(linkedAccount)
        }
        // A missing instrument becomes an empty string. Without a connection (strict instrument),
        // this means no instrument lookup and the user's currency.
        val data =
            PluginTransaction.AccountReference.ByData(
                account.instrument ?: "",
                account.type,
                account.syncIds,
                account.company
            )
        // linkAccount=true lets findAccountByDataReference pick an account outright instead of
        // only collecting options.
        val accountState = when (
            val current = findAccountByDataReference(
                data,
                linkAccount = true,
                strictInstrument = connection == null
            )
        ) {
            is Either.Left -> return current
            is Either.Right -> {
                val instrumentId = data.instrument
                val result = current.value.also { tmp ->
                    tmp.id = account.id
                    tmp.title = account.title
                    // Investment accounts get correctionAllowed false. In normalizeParams this
                    // makes a balance mismatch go into startBalance instead of being returned as a
                    // correction.
                    tmp.correctionAllowed = isNotInvestment(account)
                    tmp.options = emptySet()
                }
                // The matched stored account may already have a skipped state keyed by its own id.
                // In that case the skipped state is moved under the plugin id and takes over this
                // account's identity. It also keeps the stored id in skippedAccountId, so the
                // account stays unlinked.
                val oldAccountInCache =
                    result.account?.let { accountsBySyncId[it.id] }
                if (oldAccountInCache != null) {
                    accountsBySyncId.remove(result.account!!.id)
                    accountsBySyncId[account.id!!] = oldAccountInCache
                    oldAccountInCache.id = result.id
                    oldAccountInCache.type = result.type
                    oldAccountInCache.title = result.title
                    oldAccountInCache.instrument = result.instrument
                    oldAccountInCache.skippedAccountId = result.account!!.id
                    accountsByReference[reference] = oldAccountInCache
                    return Either.Right(oldAccountInCache)
                }
                accountsByReference[reference] = result
                // при отсутствии счета в БД подтверждаем создание счёта
                if (result.account == null) {
                    // Checked only when nothing was matched, since only that case prompts.
                    val callback = syncCallback ?: return Either.Left("[IIN]")
                    // instrumentId is the empty string when the plugin gave no instrument, so the
                    // new account uses the user's currency.
                    val linkedInstrument =
                        if (instrumentId.isEmpty()) {
                            context.user.currency
                        } else findAccount(account.instrument)!!
                    // Inserts a new draft Account into the context, filled from the plugin data,
                    // for the callback to confirm or replace.
                    val someAccount = updateAccount(
                        account = null,
                        pluginAccount = account,
                        instrument = linkedInstrument
                    )
                    when (val either = callback.confirmAccount(someAccount, context)) {
                        is Either.Right -> {
                            result.account = either.value
                            if (result.account != someAccount) {
                                context.delete(someAccount)
                            }
                        }

                        is Either.Left -> return Either.Left(either.value)
                    }
                }
                // Without a connection, a match that does not have SMS recognition enabled is not
                // linked. Its id goes to skippedAccountId and the state is stored below as
                // skipped.
                if (connection == null && result.account != null && result.account?.isSmsRecognitionEnabled != true) {
                    result.skippedAccountId = result.account!!.id
                    result.account = null
                }
                result
            }
        }
        // Unlinked states are stored under the plugin id, so hasAccount and getSettings report
        // them.
        if (accountState.account == null) {
            accountsBySyncId[account.id!!] = accountState
        } else {
            // A stored account can back only one state. Without a connection, this plugin id is
            // pointed at the existing state. With a connection, the conflict is an error.
            linkedAccounts[accountState.account!!.id]?.let {
                return if (connection == null) {
                    accountsByReference[reference] = it
                    Either.Right(it)
                } else {
                    Either.Left("[ASE] Attempt to link together different accounts: ${accountState.id}, ${it.id}")
                }
            }
            // Uses the stored account's credit limit when the plugin gives available but no limit.
            accountState.balance =
                calculateBalance(
                    account,
                    accountState.account!!.creditLimit
                )
            // Must be read before updateAccount overwrites balance. New accounts get null, and
            // normalizeParams then uses their startBalance instead.
            accountState.initialBalance =
                if (accountState.account!!.isInserted) {
                    null
                } else {
                    accountState.account!!.balance
                }
            updateAccount(accountState.account!!, account, accountState.instrument)
            linkedAccounts[accountState.account!!.id] = accountState
        }
        return Either.Right(accountState)
    }

    /**
     * Compares the raw type exactly, unlike parseAccountType, which lowercases it.
     * parseAccountType maps 'investment' to CHECKING.
     */
    private fun isNotInvestment(account: PluginAccount) =
        account.type != "investment"

    /**
     * Resolves a reference found in a transaction. A ById reference must already have been
     * registered by accountOf or awaitResult. A ByData reference is matched with
     * linkAccount=false, so the state gets options but never a linked account.
     */
    override fun accountOfReference(
        account: PluginTransaction.AccountReference
    ): Either<String, PluginAccountState> {
        accountsByReference[account]?.let {
            return Either.Right(it) // уже обработан ранее
        }
        if (account is PluginTransaction.AccountReference.ById) {
            return Either.Left("[TAC] Invalid account reference ${account.id}") // некорректные данные
        }
        // ById was handled above, so the reference is treated as ByData from here on.
        account as PluginTransaction.AccountReference.ByData
        val accountState = when (
            val current = findAccountByDataReference(account)
        ) {
            is Either.Left -> return current
            is Either.Right -> current.value
        }
        accountsByReference[account] = accountState
        return Either.Right(accountState)
    }

    /**
     * Picks the cash account used as the other side of a transfer for account id. With
     * forKey=true, it looks for the newest transaction moving money from a matching cash account
     * into id and returns that transaction's outcome account. With forKey=false, the direction is
     * reversed and it returns the income account. When the user has no matching cash account, it
     * returns the account id itself. When none of those transactions exists, it returns null.
     * Either result is cached.
     */
    override fun createAccount(
        id: String,
        forKey: Boolean,
        instrument: Instrument
    ): Account? {
        val accountHash = Triple(id, forKey, instrument)
        if (accountByKeyCache.containsKey(accountHash)) {
            return accountByKeyCache[accountHash]
        }

        val filteredAccounts = mutableSetOf<String>()
        val user = context.user
        // A matching cash account is not archived, is not the account itself, has no role or the
        // current user's role, is CASH, and uses the same instrument.
        val onPluginAccessible = accountsInDb.filter { plAccount ->
            !plAccount.isArchived &&
                plAccount.id != id &&
                (plAccount.role == null || plAccount.role == user) &&
                plAccount.type == Account.Type.CASH &&
                plAccount.instrument == instrument
        }
        filteredAccounts.addAll(onPluginAccessible.map { it.id })

        val account: Account? = if (filteredAccounts.isEmpty()) {
            // no matching cash accounts: fall back to the account itself
            accountsInDb.firstOrNull { it.id == id }
        } else {
            // the counterpart account of the latest transaction between the account and a matching cash account
            val predicate = TransactionPredicate(
                incomeAccountIds =
                if (forKey) {
                    listOf(id)
                } else {
                    filteredAccounts
                },
                outcomeAccountIds =
                if (!forKey) {
                    listOf(id)
                } else {
                    filteredAccounts
                }
            )
            // Newest by operation date first, with ties broken by newest creation time. Only the
            // first row is used.
            val sortDescriptor = listOf(
                SortDescriptor(MoneyOperation.dateProperty(), false),
                SortDescriptor(Transaction.getCreatedGetter(), false)
            )
            val operations = context.fetch(
                FetchRequest(Transaction::class, predicate, emptySet(), sortDescriptor, 1, 0)
            )
            operations.map {
                if (forKey) {
                    it.outcomeAccount
                } else {
                    it.incomeAccount
                }
            }.firstOrNull()
        }

        accountByKeyCache[accountHash] = account
        return account
    }

    /**
     * Maps each stored account id to the plugin account id linked to it through a ById reference.
     * accountsByReference keeps insertion order. When two plugin ids reach the same account, the
     * one registered later wins.
     */
    override fun getPreferences(): Map<String, String> {
        val result = HashMap<String, String>()
        accountsByReference.forEach {
            if (it.key.let { ref -> ref is PluginTransaction.AccountReference.ById } && it.value.account != null) {
                result[it.value.account!!.id] = (it.key as PluginTransaction.AccountReference.ById).id
            }
        }
        return result
    }

    /**
     * With account null, it inserts a new Account built from the plugin data; this needs a
     * parsable type and a title. With an existing account, it updates only company, instrument,
     * sync ids, credit limit, connection, balance and the grace-period fields. It returns the
     * inserted or updated account.
     */
    fun updateAccount(account: Account?, pluginAccount: PluginAccount, instrument: Instrument): Account {
        // Falls back to the existing account's company when the plugin names no company or the
        // name is not found.
        val accountCompany = findCompany(pluginAccount.company) ?: account?.company
        val result = account ?: run {
            val accountId = UuidGenerator.newUuid()
            val accountObject =
                context.insert(ManagedObjectId(Model.fromClass(Account::class), accountId)) as Account
            accountObject.type = parseAccountType(pluginAccount.type)!!
            accountObject.title = pluginAccount.title!!
            accountObject.isArchived = pluginAccount.isArchived ?: false
            accountObject.isSavings = pluginAccount.isSavings ?: false
            accountObject.syncIds = pluginAccount.syncIds

            accountObject.capitalization = pluginAccount.capitalization
            accountObject.interestRate = pluginAccount.interestRate
            accountObject.openingAmount = pluginAccount.openingAmount
            accountObject.openingDate = pluginAccount.openingDate
            accountObject.endDateOffset = pluginAccount.endDateOffset
            accountObject.endDateOffsetInterval = pluginAccount.endDateOffsetInterval
            accountObject.payoffStep = pluginAccount.payoffStep
            accountObject.payoffInterval = pluginAccount.payoffInterval
            accountObject
        }
        if (account != null && pluginAccount.syncIds != null) {
            // Appends only the sync ids the account does not already have, keeping the existing
            // order. Example: ["a","b"] merged with ["b","c"] gives ["a","b","c"]. An account
            // without sync ids takes the plugin's list.
            val syncIds = result.syncIds?.toMutableList()
                ?.apply {
                    pluginAccount.syncIds!!.forEach {
                        if (!contains(it)) {
                            add(it)
                        }
                    }
                } ?: pluginAccount.syncIds
            result.syncIds = syncIds
        }
        result.company = accountCompany
        result.instrument = instrument
        // A missing credit limit keeps the stored value. calculateBalance then uses that value
        // below.
        if (pluginAccount.creditLimit != null) {
            result.creditLimit = pluginAccount.creditLimit
        }
        // Applies to accounts still marked inserted, including one just created above, so
        // normalizeParams can later set startBalance from a zero base.
        if (result.isInserted) {
            result.startBalance = Decimal.ZERO
        }
        // SMS recognition is switched off for new accounts, and for any account once the
        // connection is established. Without a connection, only new accounts switch it on.
        // Existing accounts keep their setting.
        if (connection != null) {
            result.connection = connection
            if (result.isInserted || hasConnection) {
                result.isSmsRecognitionEnabled = false
            }
        } else if (result.isInserted) {
            result.isSmsRecognitionEnabled = true
        }

        val balance = calculateBalance(pluginAccount, result.creditLimit)
        // When the plugin reports neither balance nor available, existing accounts keep their
        // balance and new ones start at zero.
        if (balance != null) {
            result.balance = balance
        } else if (result.isInserted) {
            result.balance = Decimal.ZERO
        }

        // The two fields are set together, so setting one clears the other when it is absent.
        if (pluginAccount.gracePeriodEndDate != null || pluginAccount.totalAmountDue != null) {
            result.gracePeriodEndDate = pluginAccount.gracePeriodEndDate
            result.totalAmountDue = pluginAccount.totalAmountDue
        }
        return result
    }

    /**
     * Uses balance when given. Otherwise it returns available minus the credit limit, taken from
     * the plugin, then from compareWith, then zero. Example: available 30000 with limit 50000
     * gives -20000. It returns null when neither value is present.
     */
    private fun calculateBalance(account: PluginAccount, compareWith: Decimal?): Decimal? {
        return account.balance ?: account.available?.let { available ->
            val creditLimit = account.creditLimit ?: compareWith ?: Decimal.ZERO
            available - creditLimit
        }
    }

    /**
     * The default id comes from AccountIdResolver for the current user and the stored preferences.
     * An id absent from accountsInDb gives null.
     */
    override fun getDefaultAccount(): Account? {
        val currentUser = context.user
        val defaultId = AccountIdResolver().getDefaultAccountId(currentUser.id, preferences) ?: return null
        return accountsInDb.firstOrNull { it.id == defaultId }
    }

    /**
     * Used only in type comparison, so a CARD reference can match a CHECKING account and the
     * reverse.
     */
    private fun mapCardToChecking(
        accountType: Account.Type?,
    ): Account.Type? {
        return if (accountType == Account.Type.CARD) {
            Account.Type.CHECKING
        } else {
            accountType
        }
    }

    /**
     * Accepts either a plain id or "type#instrument#syncId1,syncId2". Example: "card#RUB#11,22"
     * gives ByData("RUB", "card", ["11","22"]). A first segment that is not a known type gives
     * ById with that segment in its original case, and everything after the first '#' is dropped.
     * Missing segments give an empty instrument and null sync ids.
     */
    override fun parseAccountReference(id: String): PluginTransaction.AccountReference {
        val split = id.split("#")
        val type = split.first().lowercase()
        val parsedType = parseAccountType(type)
        return if (parsedType == null) {
            PluginTransaction.AccountReference.ById(split.first())
        } else {
            val instrument = split.getOrNull(1)
            val syncIds = split.getOrNull(2)?.split(",")
            PluginTransaction.AccountReference.ByData(
                instrument ?: "",
                type,
                syncIds
            )
        }
    }

    /**
     * True for plugin ids currently held as skipped or unlinked.
     */
    override fun hasAccount(id: String): Boolean {
        return accountsBySyncId.containsKey(id)
    }

    /**
     * Reconciles each account's balance after the caller applied transaction changes (delta per
     * Account). It returns corrections still owed per linked state. Every linked state gets an
     * entry, zero unless a correction is needed.
     */
    override fun normalizeParams(balanceChange: Map<Account, Decimal>): Map<PluginAccountState, Decimal> {
        // values are the differences still to be compensated for the accounts
        val result = HashMap<PluginAccountState, Decimal>()
        // Copied so the caller's map is not changed. Linked accounts with no changes are added
        // with delta zero, so their reported balance is still applied.
        val intermediate: MutableMap<Account, Decimal> = HashMap(balanceChange)
        linkedAccounts.values.forEach { account ->
            if (account.account != null &&
                !(intermediate.keys.contains(account.account!!))
            ) {
                intermediate[account.account!!] = Decimal.ZERO
            }
        }
        intermediate.forEach { (account, delta) ->
            val stateAccount = linkedAccounts.values.find { it.account == account }

            // The base the delta is added to. For an account that is not linked, this is its
            // current balance. For a linked account, it is the balance before linking, or
            // startBalance for new ones (initialBalance null).
            val lastPluginBalance =
                if (stateAccount == null) {
                    account.balance
                } else {
                    stateAccount.initialBalance ?: if (account.isInserted) {
                        account.startBalance
                    } else {
                        Decimal.ZERO
                    }
                }
            // Expected balance after the changes, compared below against the balance the plugin
            // reported (prevBalance).
            val deltaSum = delta + lastPluginBalance

            var prevBalance = stateAccount?.balance
            var updateBalanceOnly = stateAccount?.correctionAllowed ?: true

            // With an established connection, accounts not linked in this sync keep their balance.
            // Example: balance 100 and delta 20 give toCompensate -20, so startBalance drops by 20
            // and balance stays 100.
            if (stateAccount == null && hasConnection) {
                prevBalance = account.balance
                updateBalanceOnly = false
            }

            if (stateAccount != null) {
                result[stateAccount] = Decimal.ZERO
            }
            // No reported balance: the account simply moves by delta. This also covers unlinked
            // accounts without a connection, so balance 100 with delta 20 becomes 120.
            if (prevBalance == null) {
                account.balance = deltaSum
            } else {
                // Example for a linked account: initialBalance 500, delta -50 and reported 430
                // give deltaSum 450 and toCompensate -20.
                val toCompensate: Decimal = prevBalance - deltaSum
                if (toCompensate.isNotZero()) {
                    // New account: startBalance is chosen so that startBalance plus delta equals
                    // the reported balance. Example: delta 200 and reported 1000 give startBalance
                    // 800.
                    if (account.isInserted) {
                        account.startBalance = prevBalance - delta
                    } else {
                        // Investment accounts, and unlinked accounts on a connection, absorb the
                        // gap in startBalance. Other linked accounts return it as a correction.
                        if (!updateBalanceOnly) {
                            account.startBalance = account.startBalance + toCompensate
                        } else {
                            if (stateAccount != null) result[stateAccount] = toCompensate
                        }
                    }
                }
                // The reported balance always wins when present, whichever way the gap was
                // handled.
                account.balance = prevBalance
            }
        }
        return result
    }

    /**
     * Exports every unlinked state under its map key. The constructor accepts the same shape as
     * skippedAccounts, so skip decisions persist between runs.
     */
    override fun getSettings(): Map<String, PluginAccountSkipped> {
        return accountsBySyncId.mapValues { it.value.toSkipped(it.key) }
    }

    /**
     * Resolves a whole batch. It returns null once at least one account is linked, or an error
     * string otherwise. It resolves each account, removes duplicates by sync id, then loops:
     * syncAccounts picks the states to keep, states linked to the same stored account are
     * re-resolved, unlinked states are confirmed or created one by one, and the linked states are
     * finalized. The loop repeats while every account ends up skipped. It stops on the first
     * error, on cancellation, or once syncAccounts has no accounts left.
     */
    @Throws(InterruptedException::class)
    override fun awaitResult(accounts: List<PluginAccount>): String? {
        validateAccounts(accounts)?.let { return it }

        // Plugin accounts repeating an id are reduced to the first one for later lookups by id.
        val groupedAccounts = accounts.groupBy { it.id }
        val linkedCachedAccounts: Map<String?, PluginAccount> =
            groupedAccounts.mapValues { it.value.first() }
        // A local map that hides the field of the same name. It only pairs (sync id, instrument
        // id) with the first state, for linkAccountBySyncId.
        val accountsBySyncId: MutableMap<Pair<String, String>, PluginAccountState> =
            HashMap()
        val accountsForSync: MutableList<PluginAccountState> = mutableListOf()

        accounts.forEach { it ->
            val accountRef: PluginAccountState = when (val current: Either<String, PluginAccountState> = resolveAccountReference(it)) {
                is Either.Left -> return current.value
                is Either.Right -> current.value
            }
            val existing: Either<String, PluginAccountState> = linkAccountBySyncId(accountRef, accountsBySyncId)
            val skippedAccount: PluginAccountState = when (existing) {
                is Either.Left -> return existing.value
                is Either.Right -> existing.value
            }
            // Fills the balance only when resolution did not already set one. A state reused
            // through a shared sync id keeps the balance of the first account.
            if (skippedAccount.balance == null) {
                skippedAccount.balance = calculateBalance(it, skippedAccount.account?.creditLimit)
            }
            accountsByReference[PluginTransaction.AccountReference.ById(it.id!!)] = skippedAccount
            // A plugin account folded into an earlier state through a shared sync id is registered
            // under its own id but is not offered separately.
            if (accountRef == skippedAccount) {
                accountsForSync.add(skippedAccount)
            }
        }

        // Without an established connection, a stored account that some state already matched is
        // not offered as an option to any other state.
        if (!hasConnection) {
            val dbAccounts = accountsForSync.mapNotNull { it.account }
            accountsForSync.forEach {
                it.options = it.options - dbAccounts
            }
        }
        while (true) {
            when (val either = syncAccounts(accountsForSync)) {
                is Either.Left -> return either.value
                is Either.Right -> {
                    val allSyncedAccounts = either.value.toMutableList()
                    if (allSyncedAccounts.isEmpty()) {
                        return "[AAS] All accounts are skipped"
                    }
                    // Several states may land on the same stored account. Every plugin id involved
                    // is dropped from the cache and resolved again, which can now return a skipped
                    // state instead.
                    val duplicates = mergeDuplicateAccounts(allSyncedAccounts)
                    duplicates.forEach {
                        accountsByReference.remove(PluginTransaction.AccountReference.ById(it))
                        val originAccount: PluginAccount = linkedCachedAccounts.getValue(it)
                        when (val reference = resolveAccountReference(originAccount)) {
                            is Either.Left -> return reference.value
                            is Either.Right -> {
                                accountsByReference[PluginTransaction.AccountReference.ById(it)] = reference.value
                                allSyncedAccounts[allSyncedAccounts.indexOfFirst { state -> state.id == it }] = reference.value
                            }
                        }
                    }
                    // Without an established connection, states that are already linked skip the
                    // confirmation loop. With one, every kept state goes through it, and linked
                    // states are skipped inside.
                    val toAdd: List<PluginAccountState> = if (hasConnection) {
                        allSyncedAccounts
                    } else {
                        allSyncedAccounts.filter { it.account == null }
                    }
                    for ((ind, res: PluginAccountState) in toAdd.withIndex()) {
                        if (res.account != null) {
                            continue
                        }
                        val accountId = res.id!!
                        val importedAccount = linkedCachedAccounts.getValue(accountId)
                        // With a connection, the user is prompted only when there are options;
                        // otherwise a new account is created directly. Without a connection, the
                        // user is prompted every time. Progress counts from 1, for example 2 of 5
                        // for the second state.
                        val accounts = when (val confirm: Either<String, Account?> = if (hasConnection) {
                            confirmOrCreateAccount(res, importedAccount, SyncProgress(Decimal(ind + 1), Decimal(toAdd.size)))
                        } else {
                            confirmAccountData(res, importedAccount, SyncProgress(Decimal(ind + 1), Decimal(toAdd.size)))
                        }) {
                            is Either.Left -> return confirm.value
                            is Either.Right -> confirm.value
                        }
                        res.account = accounts
                        // удаляем также выбранный связанный счёт из других связанных
                        if (res.account != null) {
                            // An account one state has taken is removed from the options of the
                            // states after it.
                            for (i in ind + 1 until toAdd.size) {
                                val accountState = toAdd[i]
                                if (accountState.account == null && accountState.options.isNotEmpty()) {
                                    accountState.options = accountState.options - res.account!!
                                }
                            }
                        }
                    }
                    // Removes states skipped during confirmation. If none remain, the loop runs
                    // again with the skips now recorded.
                    allSyncedAccounts.removeAll { it.account == null }
                    if (allSyncedAccounts.isNotEmpty()) {
                        // Finalizes each linked state. Options are cleared, the balance is
                        // recorded, the pre-update balance is saved as initialBalance (null for
                        // new accounts), plugin data is applied, and the state is registered in
                        // linkedAccounts for normalizeParams.
                        allSyncedAccounts.forEach { account ->
                            account.options = emptySet()
                            val importedAccount = linkedCachedAccounts[account.id] ?: return@forEach
                            val accountCopy = account.account ?: return@forEach
                            account.balance = calculateBalance(importedAccount, accountCopy.creditLimit)
                            account.initialBalance = if (accountCopy.isInserted) null else accountCopy.balance
                            updateAccount(accountCopy, importedAccount, account.instrument)
                            linkedAccounts[accountCopy.id] = account
                        }
                        return null
                    }
                }
            }
        }
    }

    /**
     * The id is a stored Account id. Only accounts linked in this handler return true.
     */
    override fun isValidName(id: String): Boolean {
        return linkedAccounts.containsKey(id)
    }

    /**
     * Case-insensitive. 'ccard' and 'card' give CARD, 'credit' and 'loan' give LOAN, and
     * 'investment' gives CHECKING. Null or unknown values give null.
     */
    fun parseAccountType(rawValue: String?): Account.Type? {
        return when (rawValue?.lowercase() ?: return null) {
            "ccard" -> Account.Type.CARD
            "checking" -> Account.Type.CHECKING
            "cash" -> Account.Type.CASH
            "card" -> Account.Type.CARD
            "credit" -> Account.Type.LOAN
            "loan" -> Account.Type.LOAN
            "deposit" -> Account.Type.DEPOSIT
            "investment" -> Account.Type.CHECKING
            else -> null
        }
    }

    /**
     * Returns the message of the first rule broken, or null. A connection adds three requirements:
     * a known type, a non-empty syncIds list with no empty entries, and an instrument. Any
     * non-empty instrument must resolve through findAccount.
     */
    private fun validateAccount(account: PluginAccount): String? {
        if (account.id == null) {
            return "[AID] Account ${account.title} must have id"
        }

        if (account.title == null) {
            return "[ATI] Account ${account.id} must have title"
        }
        val accountType = parseAccountType(account.type)

        if (connection != null) {
            if (accountType == null) {
                return "[ATY] Account ${account.id} must have type 'card', 'checking', 'loan' or 'deposit'"
            }
            if (account.syncIds.isNullOrEmpty() ||
                account.syncIds!!.any { it.isEmpty() }
            ) {
                return "[ASY] Account ${account.id} must have syncID non-empty string array"
            }
            if (account.instrument.isNullOrEmpty()) {
                return "[AIN] Account ${account.id} must have instrument"
            }
        }

        if (!account.instrument.isNullOrEmpty() &&
            findAccount(account.instrument) == null
        ) {
            return "[INF] Could not found instrument ${account.instrument}"
        }
        // Deposits and loans need all of their terms: interestRate at least 0, openingDate,
        // capitalization, endDateOffset above 0, endDateOffsetInterval and payoffStep. A
        // payoffInterval is allowed only when payoffStep is positive and is then required.
        // Example: payoffStep 1 without an interval fails, and so does payoffStep 0 with one.
        if (accountType == Account.Type.DEPOSIT || accountType == Account.Type.LOAN) {
            if (account.interestRate == null ||
                account.interestRate!! < 0f ||
                account.openingDate == null ||
                account.capitalization == null ||
                account.endDateOffset == null ||
                account.endDateOffset!! <= 0 ||
                account.endDateOffsetInterval == null ||
                account.payoffStep == null ||
                account.payoffStep!! > 0 && account.payoffInterval == null ||
                account.payoffStep!! <= 0 &&
                account.payoffInterval != null
            ) {
                return "[ADE] Invalid account ${account.id} deposit or loan parameters"
            }
        }
        // && binds before ||. So the check fails for a grace period without an amount due, or for
        // a negative amount due.
        if (
            account.totalAmountDue == null &&
            account.gracePeriodEndDate != null ||
            account.totalAmountDue != null &&
            account.totalAmountDue!!.signum() < 0
        ) {
            return "[ATD] Invalid account totalAmountDue"
        }
        return null
    }

    /**
     * An empty batch is rejected. Otherwise the first invalid account's message is returned.
     */
    private fun validateAccounts(accounts: List<PluginAccount>): String? {
        if (accounts.isEmpty()) {
            return "[AEM] No accounts received"
        }
        for (account in accounts) {
            validateAccount(account)?.let {
                return it
            }
        }
        return null
    }

    /**
     * Keeps the id of the stored account it was linked to in skippedAccountId, then stores the
     * state under the plugin id. hasAccount, getSettings and later syncAccounts passes then treat
     * it as skipped.
     */
    private fun skipAccount(linkedAccount: PluginAccountState) {
        val accountValue = linkedAccount.account
        linkedAccount.skippedAccountId = accountValue?.id
        linkedAccount.account = null
        linkedAccount.options = emptySet()
        accountsBySyncId[linkedAccount.id!!] = linkedAccount
    }

    // метод привязки аккаунтов
    fun findAccountByDataReference(
        reference: PluginTransaction.AccountReference.ByData,
        linkAccount: Boolean = false,
        strictInstrument: Boolean = false
    ): Either<String, PluginAccountState> {
        // A null type matches accounts of any type. A non-null type that is not recognised is an
        // error.
        val accountType = parseAccountType(reference.type)
        if (accountType == null && reference.type != null) {
            return Either.Left("[ATY] Invalid account type ${reference.type}")
        }
        val state = PluginAccountState()

        val company = findCompany(reference.company)
        // Without strictInstrument, the instrument is always looked up and used to filter
        // candidates. With it, candidates are not filtered by instrument, and an empty name means
        // no lookup and the user's currency.
        val instrument =
            if (!strictInstrument || reference.instrument.isNotEmpty()) {
                findAccount(reference.instrument) ?: return Either.Left("[INF] Could not found instrument ${reference.instrument}")
            } else {
                null
            }
        val user = context.user
        state.type = accountType
        state.syncIds = reference.syncIds
        state.instrument = instrument ?: user.currency

        val options = mutableSetOf<Account>()
        val fullOptions = mutableSetOf<Account>()

        // Without a connection, accounts linked earlier in this handler are searched too,
        // including newly inserted ones that accountsInDb lacks. The sets below drop repeats.
        val candidates = if (connection == null) {
            accountsInDb + linkedAccounts.mapNotNull { it.value.account }
        } else {
            accountsInDb
        }
        candidates.forEach { account ->
            val compared = account.id
            if (account.type == Account.Type.DEBT) {
                return@forEach
            }

            // Accounts of another company are excluded. An account with no company is still kept
            // when linking with sync ids.
            if (company != null &&
                account.company != company && (
                    account.company != null ||
                        reference.syncIds == null || !linkAccount
                    )
            ) {
                return@forEach
            }

            if (instrument != null &&
                !strictInstrument && account.instrument != instrument
            ) {
                return@forEach
            }

            // Cash accounts are never matched by sync id.
            if (reference.syncIds != null) {
                if (account.type == Account.Type.CASH) {
                    return@forEach
                }
            }
            var accountFound = false
            // Any single shared sync id counts as a match.
            if (reference.syncIds != null && account.syncIds != null) {
                reference.syncIds?.forEach {
                    if (account.syncIds?.contains(it) == true) {
                        accountFound = true
                        return@forEach
                    }
                }
            }
            // Without a sync-id match, types must agree, with CARD and CHECKING counting as one
            // type.
            if (!accountFound && accountType != null && mapCardToChecking(account.type) != mapCardToChecking(accountType)) {
                return@forEach
            }

            // Only direct candidates can be linked automatically. When linking, those are accounts
            // that matched a sync id, or any eligible account when the reference has no sync ids.
            // The rest become options for the user. With a connection, stored accounts that are
            // already linked are never offered. Example: reference sync ids ["11"]; account A
            // holding "11" is linked directly, while a CHECKING account B without it only becomes
            // an option.
            if (
                !accountFound && reference.syncIds != null ||
                !linkAccount
            ) {
                if (connection != null && linkedAccounts.containsKey(compared)) {
                    return@forEach
                }
                if (accountFound) {
                    fullOptions.add(account)
                }
                options.add(account)
            } else {
                fullOptions.add(account)
            }
        }
        // With several direct candidates, the first after sorting wins. Without a connection,
        // accounts with SMS recognition enabled come first. The two closures order next, and cash
        // accounts come before others. The chosen account's instrument replaces the looked-up one.
        if (linkAccount && fullOptions.isNotEmpty()) {
            val account: Account = if (fullOptions.size <= 1) {
                fullOptions.first()
            } else {
                fullOptions.sortedWith(
                    compareBy<Account>(
                        { connection == null && !it.isSmsRecognitionEnabled },
                        PluginAccountHandlerFindAccountByDataReferenceAccountClosure2(instrument),
                        PluginAccountHandlerFindAccountByDataReferenceAccountClosure3(user),
                        { if (it.type == Account.Type.CASH) 0 else 1 }
                    )
                )[0]
            }
            state.account = account
            state.instrument = account.instrument
            return Either.Right(state)
        }
        // Direct candidates are offered when there are any. Otherwise the looser options are
        // offered.
        state.options = fullOptions.ifEmpty { options }
        return Either.Right(state)
    }

    /**
     * A null name gives null. Otherwise it fetches the first Company matching a predicate chosen
     * by Company's model, caching the result even when it is null. A model without a matching
     * branch throws.
     */
    private fun findCompany(companyName: String?): Company? {
        if (companyName == null) {
            return null
        }
        var company = companyCache[companyName]
        if (company == null && !companyCache.containsKey(companyName)) {
            val model = Model.fromClass(Company::class)
            val predicate = when (model) {
                Model.ACCOUNT -> AccountPredicate(listOf(companyName))
                Model.COMPANY -> CompanyPredicate(listOf(companyName))
                Model.CONNECTION -> ConnectionPredicate(listOf(companyName))
                Model.INSTRUMENT -> InstrumentPredicate(listOf(companyName))
                Model.INSTRUMENT_RATE -> InstrumentRatePredicate(listOf(companyName))
                Model.MERCHANT -> MerchantPredicate(listOf(companyName))
                Model.NOTIFICATION -> NotificationPredicate(listOf(companyName))
                Model.REMINDER_MARKER -> ReminderMarkerPredicate(listOf(companyName))
                Model.TAG -> TagPredicate(listOf(companyName))
                Model.TRANSACTION -> TransactionPredicate(listOf(companyName))
                Model.USER -> UserPredicate(listOf(companyName))
                else -> throw UnsupportedOperationException("could not create filter for model $model")
            }
            company = context.fetch(
                FetchRequest(Company::class, predicate, emptySet(), emptyList(), 1, 0)
            ).firstOrNull()
            companyCache[companyName] = company
        }
        return company
    }

    /**
     * Reuses a skipped state for this plugin id, refreshing its type, title and instrument from
     * the new data.
     */
    private fun findSkippedAccount(account: PluginAccount): PluginAccountState? {
        val linkedAccount = accountsBySyncId[account.id]?.also {
            it.type = parseAccountType(account.type)
            it.title = account.title
            it.instrument = findAccount(account.instrument)!!
        }
        return linkedAccount
    }

    /**
     * Returns the skipped state already stored under accountId when there is one. Otherwise it
     * looks for a skipped state keyed by the matched stored account's id. If found, that state is
     * moved under accountId, takes the new state's identity, and keeps the stored id in
     * skippedAccountId. When neither exists it returns null, and the caller keeps the fresh state.
     */
    private fun relinkAccount(state: PluginAccountState, accountId: String?): PluginAccountState? {
        accountsBySyncId[accountId]?.let { return it }
        val linkedAccount = state.account ?: return null
        val skippedAccount = accountsBySyncId[linkedAccount.id] ?: return null
        accountsBySyncId.remove(linkedAccount.id)
        accountsBySyncId[accountId!!] = skippedAccount
        skippedAccount.id = state.id
        skippedAccount.type = state.type
        skippedAccount.title = state.title
        skippedAccount.instrument = state.instrument
        skippedAccount.skippedAccountId = linkedAccount.id
        return skippedAccount
    }

    /**
     * Removes the state under both the linked account's id and the plugin id. It stops counting as
     * skipped and will not be restored from settings.
     */
    private fun unlinkAccount(state: PluginAccountState) {
        state.skippedAccountId = null
        state.account?.let { accountsBySyncId.remove(it.id) }
        accountsBySyncId.remove(state.id)
    }

    /**
     * Tries, in order, the cached ById state, a skipped state for the id, and then fresh matching
     * with linking. The result is cached under ById either way.
     */
    private fun resolveAccountReference(account: PluginAccount): Either<String, PluginAccountState> {
        val reference = PluginTransaction.AccountReference.ById(account.id!!)
        val dataReference = PluginTransaction.AccountReference.ByData(
            instrument = account.instrument ?: "",
            type = account.type,
            syncIds = account.syncIds,
            company = account.company
        )
        var accountState = accountsByReference[reference]
        if (accountState == null) {
            accountState = findSkippedAccount(account)
            if (accountState == null) {
                accountState = when (val current = findAccountByDataReference(dataReference, true, connection == null)) {
                    is Either.Left -> return current
                    is Either.Right -> {
                        val populated = current.value
                        populated.id = account.id
                        populated.title = account.title
                        populated.correctionAllowed = isNotInvestment(account)
                        relinkAccount(populated, account.id) ?: populated
                    }
                }
            }
        }
        accountsByReference[reference] = accountState!!
        return Either.Right(accountState)
    }

    /**
     * An already linked state is returned as is. Otherwise the user chooses between a new draft
     * account and the options. The draft is deleted unless it is chosen. Choosing null skips the
     * state and returns Right(null).
     */
    @Throws(InterruptedException::class)
    private fun confirmAccountData(
        state: PluginAccountState,
        pluginAccount: PluginAccount,
        progress: SyncProgress
    ): Either<String, Account?> {
        state.account?.let { return Either.Right(it) }
        val callback = syncCallback ?: return Either.Left("[IIN]")
        val newAccount = updateAccount(null, pluginAccount, state.instrument)
        val options = state.options.toList()
        // The connection's company is used when there is one. Otherwise the plugin's company name
        // must resolve, or the confirmation fails with an error.
        val company = connection?.company ?: findCompany(pluginAccount.company)
            ?: return Either.Left("[ACN] Company ${pluginAccount.company} not found")
        val result = callback.chooseAccount(newAccount, options, company, progress)
        if (result is Either.Left) {
            context.delete(newAccount)
            return Either.Left("[PSC] Plugin synchronization is cancelled by user")
        }
        val chosenAccount = (result as Either.Right<Account?>).value
        if (chosenAccount != newAccount) {
            context.delete(newAccount)
        }
        return if (chosenAccount == null) {
            skipAccount(state)
            Either.Right(null)
        } else {
            Either.Right(chosenAccount)
        }
    }

    /**
     * With a connection, options exist only for accounts matched by type or data. With none, an
     * account is created without asking.
     */
    @Throws(InterruptedException::class)
    private fun confirmOrCreateAccount(
        state: PluginAccountState,
        pluginAccount: PluginAccount,
        progress: SyncProgress
    ): Either<String, Account?> {
        return if (state.options.isNotEmpty()) {
            confirmAccountData(state, pluginAccount, progress)
        } else {
            Either.Right(updateAccount(null, pluginAccount, state.instrument))
        }
    }

    /**
     * Returns the plugin ids of every state that shares its stored account with another state. For
     * example, P1 and P2 both linked to A give {P1, P2}. It also appends both states' sync ids to
     * that account's list, but only when the account already has sync ids. States without a linked
     * account are ignored.
     */
    private fun mergeDuplicateAccounts(
        accounts: List<PluginAccountState>,
    ): Set<String> {
        val pluginAndAccount = HashMap<String, PluginAccountState>()
        val duplicates = HashSet<String>()
        accounts.forEach { state: PluginAccountState ->
            val fromCache = state.account ?: return@forEach
            if (pluginAndAccount.containsKey(fromCache.id)) {
                val allocated = pluginAndAccount[fromCache.id]!!
                val syncIds = fromCache.syncIds?.let { it + (state.syncIds ?: emptyList()) + (allocated.syncIds ?: emptyList()) }
                fromCache.syncIds = syncIds
                duplicates.add(state.id!!)
                duplicates.add(allocated.id!!)
            } else {
                pluginAndAccount[fromCache.id] = state
            }
        }
        return duplicates
    }
}
