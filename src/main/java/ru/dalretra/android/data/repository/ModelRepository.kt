/*
 * Translates between SQLite-backed ObjectTable rows and the managed model objects of a
 * ManagedObjectContext, and implements the Repository queries, counts, fetches and saves. Filters
 * become SQL WHERE strings through the family of *Where builders, and the find and fetch methods
 * pass them either to ObjectTable.findAll or to raw queries from buildSelect or
 * buildSelectWithMerchant. The merchant variant wraps the table in a subquery that exposes
 * payeeStr, which every non-null payee condition needs. Each row then goes through loadObject,
 * which derives a ManagedObjectId, asks the context for the object, drops unwanted ones and hands
 * the row back to fetch(managedObject, ...) so the map* methods can copy its fields. When the
 * context holds unsaved updates or deletions, counts fall back to fetching through the context.
 * save writes the context's changes into one ObjectTable.Context and then either commits it or
 * keeps it, depending on setTransactionEnabled.
 */
package ru.dalretra.android.data.repository

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.DatabaseManager
import ru.dalretra.android.suggest.MonthPeriod
import ru.dalretra.android.suggest.WeekPeriod
import ru.dalretra.android.support.DateHelper
import ru.dalretra.android.support.SessionCache
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.android.tableobjects.PluginConnection
import ru.dalretra.android.viper.data.FormatDataRepository
import ru.dalretra.android.viper.data.SmsDataRepository
import ru.dalretra.android.zenplugin.ZenPlugin
import ru.dalretra.mobile.data.model.Account
import ru.dalretra.mobile.data.model.Amount
import ru.dalretra.mobile.data.model.Budget
import ru.dalretra.mobile.data.model.Challenge
import ru.dalretra.mobile.data.model.Company
import ru.dalretra.mobile.data.model.CompoundFilter
import ru.dalretra.mobile.data.model.Connection
import ru.dalretra.mobile.data.model.FetchRequest
import ru.dalretra.mobile.data.model.Instrument
import ru.dalretra.mobile.data.model.Location
import ru.dalretra.mobile.data.model.ManagedObject
import ru.dalretra.mobile.data.model.ManagedObjectContext
import ru.dalretra.mobile.data.model.ManagedObjectId
import ru.dalretra.mobile.data.model.Merchant
import ru.dalretra.mobile.data.model.Model
import ru.dalretra.mobile.data.model.MoneyObject
import ru.dalretra.mobile.data.model.MoneyOperation
import ru.dalretra.mobile.data.model.MutableCompoundFilter
import ru.dalretra.mobile.data.model.Notification
import ru.dalretra.mobile.data.model.Reminder
import ru.dalretra.mobile.data.model.ReminderMarker
import ru.dalretra.mobile.data.model.Repository
import ru.dalretra.mobile.data.model.SortDescriptor
import ru.dalretra.mobile.data.model.Tag
import ru.dalretra.mobile.data.model.Transaction
import ru.dalretra.mobile.data.model.TransactionFilter
import ru.dalretra.mobile.data.model.User
import ru.dalretra.mobile.platform.PlatformDate as Date2
import ru.dalretra.mobile.platform.DateConverter
import ru.dalretra.mobile.platform.DateDiff
import ru.dalretra.mobile.platform.Decimal
import ru.dalretra.mobile.platform.Json
import ru.dalretra.mobile.platform.TextNormalizer
import java.lang.reflect.Method
import java.math.BigDecimal

/** Repository that maps ObjectTable database rows to managed data model objects. */
class ModelRepository : Repository {
    /**
     * Table context kept by save when transactions are disabled, so the caller can reach the
     * uncommitted writes through getContext and decide when to commit them.
     */
    private var context: ObjectTable.Context? = null

    /**
     * Chooses how save finishes: true commits the table context at once, false stores it in the
     * context field instead. Defaults to committing.
     */
    private var transactionEnabled = true

    /**
     * The mapping and filter code reads tags, the current user and the debt account from
     * SessionCache, so the cache is loaded once when the repository is built unless it is already
     * loaded.
     */
    init {
        if (!SessionCache.isLoaded()) {
            SessionCache.initialize()
        }
    }

    /** Maps a table row to its managed object, or returns null when the object has to be skipped. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ManagedObject> loadObject(
        tableObject: ObjectTable,
        context: ManagedObjectContext,
        filter: ManagedObject.Filter<in T>? = null,
        properties: Set<String>? = null
    ): T? {
        // A partial fetch that asks for incomeAccount or outcomeAccount cannot produce a usable
        // object when that account reference is missing on the row, so such rows are skipped. A
        // full fetch (properties null) never takes this branch.
        if (tableObject is ru.dalretra.android.tableobjects.MoneyObject &&
            (properties?.contains("incomeAccount") == true && tableObject.incomeAccount == null ||
                properties?.contains("outcomeAccount") == true && tableObject.outcomeAccount == null)) {
            return null
        }
        // Hidden transactions are never exposed as model objects, whichever query produced the
        // row.
        if (tableObject is ru.dalretra.android.tableobjects.Transaction && tableObject.isHidden()) {
            return null
        }
        // The model is chosen from the concrete table class, and so is the id. Company, Instrument
        // and User use their numeric lid turned into a Long and then a string, so a lid of 42
        // gives the id "42". The other classes use their string id as stored. findUser and the
        // map* lookups build ids the same way, so the context resolves each row to one shared
        // object.
        val id = ManagedObjectId(
            model = when (tableObject) {
                is PluginConnection -> Model.CONNECTION
                is ru.dalretra.android.tableobjects.Account -> Model.ACCOUNT
                is ru.dalretra.android.tableobjects.Budget -> Model.BUDGET
                is ru.dalretra.android.tableobjects.Company -> Model.COMPANY
                is ru.dalretra.android.tableobjects.Instrument -> Model.INSTRUMENT
                is ru.dalretra.android.tableobjects.Merchant -> Model.MERCHANT
                is ru.dalretra.android.tableobjects.Reminder -> Model.REMINDER
                is ru.dalretra.android.tableobjects.ReminderMarker -> Model.REMINDER_MARKER
                is ru.dalretra.android.tableobjects.Tag -> Model.TAG
                is ru.dalretra.android.tableobjects.Transaction -> Model.TRANSACTION
                is ru.dalretra.android.tableobjects.User -> Model.USER
                is ru.dalretra.android.tableobjects.Notification -> Model.NOTIFICATION
                is ru.dalretra.android.tableobjects.TransactionFilter -> Model.TRANSACTION_FILTER
                else -> throw UnsupportedOperationException("could not map ObjectTable object ${tableObject::class}")
            },
            id = when (tableObject) {
                is PluginConnection -> tableObject.id
                is ru.dalretra.android.tableobjects.Account -> tableObject.id
                is ru.dalretra.android.tableobjects.Budget -> tableObject.id
                is ru.dalretra.android.tableobjects.Company -> tableObject.lid.toLong().toString()
                is ru.dalretra.android.tableobjects.Instrument -> tableObject.lid.toLong().toString()
                is ru.dalretra.android.tableobjects.Merchant -> tableObject.id
                is ru.dalretra.android.tableobjects.Reminder -> tableObject.id
                is ru.dalretra.android.tableobjects.ReminderMarker -> tableObject.id
                is ru.dalretra.android.tableobjects.Tag -> tableObject.id
                is ru.dalretra.android.tableobjects.Transaction -> tableObject.id
                is ru.dalretra.android.tableobjects.User -> tableObject.lid.toLong().toString()
                is ru.dalretra.android.tableobjects.Notification -> tableObject.id
                is ru.dalretra.android.tableobjects.TransactionFilter -> tableObject.id
                else -> throw UnsupportedOperationException("could not map ObjectTable object ${tableObject::class}")
            }
        )
        // The chain returns null at the first step that rejects the object. An object the context
        // already marks deleted is dropped even though its row is still in the database.
        return (context.getObject(id) as T).takeUnless {
            it.isDeleted
        }?.takeUnless {
            // An object with unsaved in-memory changes may no longer match the SQL filter that
            // selected its stored row, so it is tested again with the filter. Objects without
            // updates are trusted to match the query.
            it.isUpdated && filter != null && !filter.test(it)
        }?.takeIf {
            // A budget whose tag is missing from SessionCache is dropped. budgetTagExists keeps
            // budgets that have no tag.
            when (id.model) {
                Model.BUDGET -> budgetTagExists(it as Budget)
                else -> true
            }
        }?.also {
            // Passes the row and the requested property set as a Pair, the shape that
            // fetch(managedObject, context, source) unpacks. The already-read row can then be
            // mapped without another lookup by id.
            context.fetch(it, tableObject to properties)
        }
    }

    fun setContext(value: ObjectTable.Context?) {
        if (value == null) {
            throw Exception("Context must not be null")
        }
        context = value
    }

    /**
     * Only affects the end of save: false makes save keep the table context for the caller instead
     * of committing it.
     */
    fun setTransactionEnabled(enabled: Boolean) {
        transactionEnabled = enabled
    }

    /**
     * Counts rows in SQL only when the context has no pending updates or deletions. Otherwise the
     * SQL count could disagree with the in-memory state, so it fetches through the context and
     * counts the result.
     */
    override fun <T : ManagedObject> count(fetchRequest: FetchRequest<T>, context: ManagedObjectContext): Int {
        if (context.updatedObjects.isEmpty() && context.deletedObjects.isEmpty()) {
            val filter = fetchRequest.filter
            val table = ObjectTable.getTableName(tableClassFor(fetchRequest.model))
            val s = filter?.let {
                buildWhere(it, fetchRequest.model)
            }
            var cursor: Cursor? = null
            return try {
                // Payee filters need payeeStr from the merchant subquery. For transaction,
                // reminder and reminder-marker requests that fetch all properties or ask for
                // merchant, needsMerchantJoin also selects the joined form.
                val query = if (requiresMerchantJoin(filter) || needsMerchantJoin(fetchRequest)) {
                    buildSelectWithMerchant(table, "count(*)", s, null, fetchRequest.limit)
                } else {
                    buildSelect(table, "count(*)", s, null, fetchRequest.limit)
                }
                cursor = DatabaseManager.getDatabase().rawQuery(query, null)
                if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else {
                    0
                }
            } catch (e: Exception) {
                DalreTra.logError(e)
                0
            } finally {
                cursor?.close()
            }
        }
        // This fallback loads full objects through the context, so it costs much more than the SQL
        // count.
        return context.fetch(fetchRequest).size
    }

    /**
     * Transaction count with the same two paths as count: a SQL count when the context has no
     * pending updates or deletions, otherwise the size of findTransactions. A query failure yields
     * 0, and here it is not logged.
     */
    override fun countTransactions(
        context: ManagedObjectContext,
        user: User,
        filter: Transaction.Filter?
    ): Int {
        if (context.updatedObjects.isEmpty() && context.deletedObjects.isEmpty()) {
            if (!filter?.payee.isNullOrEmpty() && filter!!.payee != setOf(null)) {
                TODO("not implemented")
            }
            // Builds the condition with transactionWhere, which also adds "state IS NULL" when the
            // filter sets no state. For example, a null filter gives "SELECT count(*) FROM
            // \"transaction\" WHERE state IS NULL".
            val s = transactionWhere(filter)
            var cursor: Cursor? = null
            return try {
                // The table name is passed already quoted. Without a payee filter the count runs
                // directly on the table, with no merchant subquery.
                val query = if (requiresMerchantJoin(filter)) {
                    buildSelectWithMerchant("\"transaction\"", "count(*)", s, null, 0)
                } else {
                    "SELECT count(*) FROM \"transaction\"${s?.let { " WHERE $it" }.orEmpty()}"
                }
                cursor = DatabaseManager.getDatabase().rawQuery(query, null)
                if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else {
                    0
                }
            } catch (e: Exception) {
                0
            } finally {
                cursor?.close()
            }
        }
        // Same fallback as count: objects come through findTransactions, so deleted and changed
        // objects are already filtered in memory.
        return findTransactions(context, user, filter).size
    }

    @Suppress("UNCHECKED_CAST")
    override fun fetch(
        managedObject: ManagedObject,
        context: ManagedObjectContext,
        source: Any?,
    ): Boolean {
        // The source is either a Pair of table row and property set, as loadObject passes it, or a
        // bare value that is used as the row with no property limit. A null source makes each
        // branch load the row by the object's id.
        val (tableObject, properties) = when (source) {
            is Pair<*, *> -> source as Pair<Any?, Set<String>?>
            else -> source to null
        }
        when (managedObject) {
            is Account -> mapAccount(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Account::class.java
            ))
            is Connection -> mapConnection(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = PluginConnection::class.java
            ), properties)
            is Company -> mapCompany(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Company::class.java
            ))
            is Instrument -> mapInstrument(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Instrument::class.java
            ))
            is Merchant -> mapMerchant(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Merchant::class.java
            ), properties)
            is Tag -> mapTag(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Tag::class.java
            ))
            is Reminder -> mapReminder(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Reminder::class.java
            ))
            is ReminderMarker -> mapReminderMarker(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.ReminderMarker::class.java
            ), properties)
            is Transaction -> mapTransaction(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Transaction::class.java
            ), properties)
            is User -> mapUser(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.User::class.java
            ), properties)
            is Notification -> mapNotification(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Notification::class.java
            ), properties)
            is TransactionFilter -> mapTransactionFilter(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.TransactionFilter::class.java
            ), properties)
            is Budget -> mapBudget(managedObject, tableObjectOrFetch(
                payload = tableObject,
                id = managedObject.id,
                clazz = ru.dalretra.android.tableobjects.Budget::class.java
            ), properties)
            else -> throw UnsupportedOperationException("unsupported object $managedObject")
        }
        // Returns true only when every property was mapped (null or empty set). A partial fetch
        // returns false even though the requested fields were filled in.
        return properties == null || properties.isEmpty()
    }

    /** Uses the given table object when it has the expected class, otherwise loads the row by id. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : ObjectTable> tableObjectOrFetch(payload: Any?, id: String, clazz: Class<T>): T {
        // The payload is reused only when it has the exact table class the model expects. Anything
        // else, including null, leads to a query by id.
        return if (payload != null && clazz.isInstance(payload)) {
            payload as T
        } else {
            // A missing row is reported through DalreTra.reportError and then thrown, so fetching
            // an object whose row is gone fails instead of leaving the object empty.
            ObjectTable.find(
                clazz,
                "id = '${id}'",
                null
            ) as T? ?: Exception("Couldn't get ${clazz.simpleName} with id=$id").let { exception ->
                DalreTra.reportError(exception)
                throw exception
            }
        }
    }

    /**
     * Builds AND-combined conditions from the filter: changed range, ids, excluded ids, account
     * types, role and company. It then maps each row with loadObject. A failed query gives an
     * empty list, and a limit of 0 means no limit.
     */
    override fun findAccounts(
        context: ManagedObjectContext,
        user: User,
        filter: Account.Filter?
    ): List<Account> {
        val list = filter?.let {
            ArrayList<String?>().apply {
                add(changedClause(it))
                add(buildInClause("id", it.id))
                add(buildInClause("id", it.idExcluded, false))
                val typeList = ArrayList<String>()
                // Model types are stored as lowercase strings, with CARD stored as "ccard".
                // mapAccount reads them back with the same table, so the two lists must stay in
                // step.
                for (type in it.type) {
                    typeList.add(when (type) {
                        Account.Type.CASH -> "cash"
                        Account.Type.CARD -> "ccard"
                        Account.Type.CHECKING -> "checking"
                        Account.Type.LOAN -> "loan"
                        Account.Type.DEPOSIT -> "deposit"
                        Account.Type.EMONEY -> "emoney"
                        Account.Type.DEBT -> "debt"
                    })
                }
                add(buildInClause("type", typeList))
                // Accounts with no role are shared, so a role filter matches them as well as
                // accounts owned by that role.
                it.role?.also { role ->
                    add("role IS NULL OR role = '$role'")
                }
                add(buildInClause("company", it.company))
            }
        }
        // joinConditions(true, ...) combines with AND, as buildWhere's compound-filter call shows
        // by passing true for CompoundFilter.Type.AND. An empty condition list passes a null
        // selection and returns all accounts.
        return (try {
            ObjectTable.findAll(
                ru.dalretra.android.tableobjects.Account::class.java,
                list?.takeIf { it.isNotEmpty() }?.let { ZenUtils.joinConditions(true, *it.toTypedArray()) },
                null,
                sortClause(filter?.sortDescriptors),
                filter?.limit?.takeIf { it != 0 }
            )
        } catch (e: Exception) {
            null
        } ?: emptyList()).mapNotNull {
            loadObject<Account>(it, context, filter)
        }
    }

    /**
     * Company search combines the filter's id, country and title conditions with an extra
     * visibility condition when a user is given. The title condition is the only one with bound
     * parameters, which are collected in args.
     */
    override fun findCompanies(
        context: ManagedObjectContext,
        user: User?,
        filter: Company.Filter?
    ): List<Company> {
        val list = ArrayList<String?>()
        val args = ArrayList<String>()
        if (filter != null) {
            list.add(buildInClause("id", filter.id))
            list.add(buildInClause("id", filter.idExcluded, false))
            list.add(buildInClause("countryCode", filter.country))
            // Titles are normalized and matched as substrings of lower_title through ?
            // placeholders. buildLikeClause appends one value to args per token, in placeholder
            // order.
            list.add(buildLikeClause(
                column = "lower_title",
                tokens = filter.title.map {
                    TextNormalizer.normalize(it)
                },
                args = args
            ))
        }
        // For a known user, the visible companies are those linked to the user's non-archived
        // accounts (shared or owned) plus those the format repository links to SMS senders
        // returned for DateHelper.daysFromToday(-31). The two sets are OR-ed into one condition.
        user?.also { currentUser ->
            val formatRepository = DalreTra.getAppComponent().getFormatRepository() as FormatDataRepository
            val senders = SmsDataRepository().getSenders(DateHelper.daysFromToday(-31))
            val companies = LinkedHashSet<Long>()
            for (sender in senders) {
                formatRepository.getCompanyIds(sender)?.also {
                    companies.addAll(it)
                }
            }
            // Accounts whose role is NULL count as shared, the same rule findAccounts applies.
            val accountsClause = "id IN (SELECT company FROM \"account\" WHERE (role IS NULL OR role = '${currentUser.id}') AND archive = 'false')"
            list.add(
                if (companies.isNotEmpty()) {
                    accountsClause + " OR id IN ('" + companies.joinToString("', '") + "')"
                } else {
                    accountsClause
                }
            )
        }
        return (try {
            ObjectTable.findAll(
                ru.dalretra.android.tableobjects.Company::class.java,
                list.takeIf { it.isNotEmpty() }?.let { ZenUtils.joinConditions(true, *it.toTypedArray()) },
                args.toTypedArray(),
                sortClause(filter?.sortDescriptors),
                filter?.limit?.takeIf { it != 0 }
            )
        } catch (e: Exception) {
            null
        } ?: emptyList()).mapNotNull {
            loadObject<Company>(it, context, filter)
        }
    }

    /**
     * Returns every plugin connection with no filtering or ordering. Each row still goes through
     * loadObject, so connections the context marks deleted are left out.
     */
    override fun findConnections(context: ManagedObjectContext, user: User): List<Connection> {
        return (try {
            ObjectTable.findAll(
                PluginConnection::class.java,
                null,
                null,
                null,
                null
            )
        } catch (e: Exception) {
            null
        } ?: emptyList()).mapNotNull {
            loadObject<Connection>(it, context)
        }
    }

    /**
     * Instrument search by id, excluded id and symbol. A filter with no conditions returns all
     * instruments, sorted and limited as the filter asks.
     */
    override fun findInstruments(
        context: ManagedObjectContext,
        filter: Instrument.Filter?
    ): List<Instrument> {
        val list = filter?.let {
            ArrayList<String?>().also {
                it.add(buildInClause("id", filter.id))
                it.add(buildInClause("id", filter.idExcluded, false))
                // Symbols are matched case-insensitively by trying each one as given, upper-cased
                // and lower-cased. For example, {"Usd"} becomes {"Usd", "USD", "usd"}, and the set
                // drops duplicates. The list is checked against both shortTitle and symbol.
                if (filter.symbol.isNotEmpty()) {
                    val symbols = setOf(
                        *filter.symbol.toTypedArray(),
                        *filter.symbol.map { it.toUpperCase() }.toTypedArray(),
                        *filter.symbol.map { it.toLowerCase() }.toTypedArray()
                    )
                    val symbolsList = ZenUtils.toSqlInList(symbols)
                    it.add("shortTitle IN $symbolsList OR symbol IN $symbolsList")
                }
            }
        }
        return (try {
            ObjectTable.findAll(
                ru.dalretra.android.tableobjects.Instrument::class.java,
                list?.takeIf { it.isNotEmpty() }?.let { ZenUtils.joinConditions(true, *it.toTypedArray()) },
                null,
                sortClause(filter?.sortDescriptors),
                filter?.limit?.takeIf { it != 0 }
            )
        } catch (e: Exception) {
            null
        } ?: emptyList()).mapNotNull {
            loadObject<Instrument>(it, context, filter)
        }
    }

    /**
     * queryObjects picks between the plain findAll path and the merchant-joined raw query,
     * depending on whether the filter has payee conditions.
     */
    override fun findReminderMarkers(
        context: ManagedObjectContext,
        user: User,
        filter: MoneyOperation.Filter?
    ): List<ReminderMarker> {
        return queryObjects(
            clazz = ru.dalretra.android.tableobjects.ReminderMarker::class.java,
            filter = filter,
            model = Model.REMINDER_MARKER
        ).mapNotNull { tableObject ->
            loadObject<ReminderMarker>(tableObject, context, filter)
        }
    }

    /**
     * Tag search by changed range, id, excluded id and exact title. Titles are compared as stored,
     * without normalization.
     */
    override fun findTags(context: ManagedObjectContext, filter: Tag.Filter?): List<Tag> {
        val list = filter?.let {
            ArrayList<String?>().apply {
                add(changedClause(it))
                add(buildInClause("id", filter.id))
                add(buildInClause("id", filter.idExcluded, false))
                add(buildInClause("title", filter.title))
            }
        }
        return (try {
            ObjectTable.findAll(
                ru.dalretra.android.tableobjects.Tag::class.java,
                list?.takeIf { it.isNotEmpty() }?.let { ZenUtils.joinConditions(true, *it.toTypedArray()) },
                null,
                sortClause(filter?.sortDescriptors),
                filter?.limit?.takeIf { it != 0 }
            )
        } catch (e: Exception) {
            null
        } ?: emptyList()).mapNotNull {
            loadObject<Tag>(it, context, filter)
        }
    }

    /**
     * Follows the same two query paths as findReminderMarkers. moneyFilterWhere routes the filter
     * to transactionWhere, which also applies the default "state IS NULL".
     */
    override fun findTransactions(
        context: ManagedObjectContext,
        user: User,
        filter: Transaction.Filter?
    ): List<Transaction> {
        return queryObjects(
            clazz = ru.dalretra.android.tableobjects.Transaction::class.java,
            filter = filter,
            model = Model.TRANSACTION
        ).mapNotNull { tableObject ->
            loadObject<Transaction>(tableObject, context, filter)
        }
    }

    /**
     * Builds the current user's id from SessionCache in the same lid-to-Long form loadObject uses
     * for users, so the context returns the same shared object. The cast fails if the context
     * yields null.
     */
    override fun findUser(context: ManagedObjectContext): User {
        return context.getObject(
            ManagedObjectId(
                model = Model.USER,
                id = SessionCache.getCurrentUser().lid.toLong().toString()
            )
        ) as User
    }

    /**
     * Writes every context change into one fresh table context, in this order: deletions,
     * insertions, then updates. ModelMapper converts each managed object into its table object
     * within that shared context.
     */
    override fun save(context: ManagedObjectContext) {
        val tableContext = ObjectTable.Context()
        context.deletedObjects.map {
            ModelMapper.toObjectTable(it, tableContext)
        }
            .forEach {
                it.delete()
            }
        context.insertedObjects.map {
            ModelMapper.toObjectTable(it, tableContext)
        }
            .forEach {
                it.insert()
            }
        context.updatedObjects.map {
            ModelMapper.toObjectTable(it, tableContext)
        }
            .forEach {
                it.update()
            }
        // With transactions enabled the writes are committed here. Otherwise the pending table
        // context replaces the stored one, and the caller commits it later through getContext.
        if (transactionEnabled) {
            tableContext.commit()
        } else {
            setContext(tableContext)
        }
    }

    fun getContext(): ObjectTable.Context? {
        return context
    }

    /**
     * Runs a fetch request directly in SQL. Columns are limited to propertiesToFetch when any are
     * given, and every row is rebuilt into a table object and passed through loadObject with the
     * same property set. A query failure is logged and yields an empty list.
     */
    override fun <T : ManagedObject> fetch(
        fetchRequest: FetchRequest<T>,
        context: ManagedObjectContext
    ): List<T> {
        val clazz = tableClassFor(fetchRequest.model)
        val tableName: String = ObjectTable.getTableName(clazz)
        // "id" is always selected first because each row's ManagedObjectId comes from it. For
        // example, a transaction request for {"date"} selects the columns for ["id", "date",
        // "source"].
        val columns = if (fetchRequest.propertiesToFetch.isNotEmpty()) {
            val fields = fetchRequest.propertiesToFetch.toMutableList().apply {
                if (!contains("id")) {
                    add(0, "id")
                }
                // Transactions also always get source, presumably because mapping or filtering
                // reads it for every row.
                if (clazz == ru.dalretra.android.tableobjects.Transaction::class.java && !contains("source")) {
                    add("source")
                }
            }.toTypedArray()
            ModelMapper.getColumns(fetchRequest.model, *fields).joinToString()
        } else {
            ObjectTable.getColumns(clazz).joinToString()
        }
        val filter = fetchRequest.filter
        val where = filter?.let { buildWhere(it, fetchRequest.model) }
        val order = sortClause(fetchRequest.sortDescriptors)
        var cursor: Cursor? = null
        try {
            // A plain substring test: any column string that contains "merchant" takes the joined
            // form, which substitutes the merchant column with the joined merchant's id.
            val query =
                when (requiresMerchantJoin(filter) || columns.contains("merchant")) {
                    true -> buildSelectWithMerchant(tableName, columns, where, order, fetchRequest.limit)
                    else -> buildSelect(tableName, columns, where, order, fetchRequest.limit)
                }
            cursor = DatabaseManager.getDatabase().rawQuery(query, null)
            val items = ArrayList<T>()
            if (cursor.moveToFirst()) {
                do {
                    val values = ContentValues()
                    DatabaseUtils.cursorRowToContentValues(cursor, values)
                    val id = ManagedObjectId(
                        model = fetchRequest.model,
                        id = values.getAsString("id")
                    )
                    // Notification rows are built by a factory that takes the id and the integer
                    // type column. Every other model uses the class's no-argument constructor by
                    // reflection.
                    val tableObject = when (fetchRequest.model) {
                        Model.NOTIFICATION -> ru.dalretra.android.tableobjects.Notification.create(id.id, values.getAsInteger("type"))
                        else -> clazz.getConstructor().newInstance()
                    }
                    tableObject.fromContentValues(values)
                    // Rows that loadObject rejects (deleted, hidden, failing the filter) are
                    // skipped, so the result can be shorter than the number of rows read.
                    loadObject<T>(tableObject, context, filter, fetchRequest.propertiesToFetch)?.also {
                        items.add(it)
                    }
                } while (cursor.moveToNext())
            }
            return items
        } catch (e: Exception) {
            // a failed query yields an empty result
            DalreTra.logError(e)
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    private fun queryObjects(
        clazz: Class<out ObjectTable>,
        filter: MoneyOperation.Filter?,
        model: Model
    ): List<ObjectTable> {
        // A payee or excluded payee set that is non-empty and not just {null} needs payeeStr,
        // which only the joined subquery provides. A payee set of {null} is handled by the plain
        // COALESCE(merchant, lowerPayee, '') test and can use findAll.
        return if (filter != null && requiresMerchantJoin(filter)) {
            // The joined path applies the limit only when it is positive, the same rule findAll
            // gets through takeIf on the other branch.
            rawObjects(
                clazz = clazz,
                where = moneyFilterWhere(filter, model),
                order = sortClause(filter.sortDescriptors),
                limit = filter.limit
            )
        } else {
            // Without payee conditions, the money filter becomes at most one condition. A null
            // filter returns every row of the table.
            val list = listOfNotNull(
                filter?.let { moneyFilterWhere(it, model) }
            )
            (try {
                ObjectTable.findAll(
                    clazz,
                    list.takeIf {
                        it.isNotEmpty()
                    }?.let { ZenUtils.joinConditions(true, *it.toTypedArray()) },
                    null,
                    sortClause(filter?.sortDescriptors),
                    filter?.limit?.takeIf {
                        it != 0
                    }
                )
            } catch (e: Exception) {
                null
            } ?: emptyList())
        }
    }

    /** Loads rows joined with merchants so that the computed payeeStr column can be filtered. */
    private fun rawObjects(
        clazz: Class<out ObjectTable>,
        where: String?,
        order: String?,
        limit: Int
    ): List<ObjectTable> {
        // Reads full rows of clazz from a subquery that adds payeeStr: the joined merchant's
        // lowerTitle, or the row's own lowerPayee when no merchant matches. Sorting and a positive
        // limit are applied after the filter.
        var cursor: Cursor? = null
        return try {
            val tableName = ObjectTable.getTableName(clazz)
            val columns = ObjectTable.getColumns(clazz).joinToString()
            val orderSuffix = if (!order.isNullOrEmpty()) " ORDER BY $order" else ""
            val limitClause = if (limit > 0) " LIMIT $limit" else ""
            // Only the table's own columns are selected from the subquery, so payeeStr is used for
            // filtering but never copied into the table objects.
            val sql = "SELECT $columns" +
                " FROM (SELECT $tableName.*, COALESCE(`merchant`.lowerTitle, $tableName.lowerPayee) AS payeeStr" +
                " FROM $tableName LEFT JOIN `merchant` ON $tableName.merchant = `merchant`.id)" +
                " WHERE $where$orderSuffix$limitClause"
            cursor = DatabaseManager.getDatabase().rawQuery(sql, null)
            val list = ArrayList<ObjectTable>(cursor.count)
            if (cursor.moveToFirst()) {
                var fromCursor: Method? = null
                // Looks up, once per query, a fromCursor or fromContentValues method declared
                // directly on clazz. getDeclaredMethod ignores inherited methods, so classes that
                // only inherit them fall back to the base fromContentValues call below.
                val fromContentValues: Method? = try {
                    fromCursor = clazz.getDeclaredMethod("fromCursor", Cursor::class.java)
                    null
                } catch (e: Exception) {
                    try {
                        clazz.getDeclaredMethod("fromContentValues", ContentValues::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
                // A row that fails to load is logged and skipped, so one bad row does not empty
                // the whole result. A failure of the query itself returns an empty list.
                do {
                    val tableObject = clazz.getConstructor().newInstance()
                    try {
                        if (fromCursor != null) {
                            fromCursor.invoke(tableObject, cursor)
                        } else {
                            val values = ContentValues(cursor.columnCount)
                            DatabaseUtils.cursorRowToContentValues(cursor, values)
                            if (fromContentValues != null) {
                                fromContentValues.invoke(tableObject, values)
                            } else {
                                tableObject.fromContentValues(values)
                            }
                        }
                        list.add(tableObject)
                    } catch (e: Exception) {
                        DalreTra.logError(e)
                    }
                } while (cursor.moveToNext())
            }
            list
        } catch (e: Exception) {
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    /**
     * True when the budget has no tag or its tag id is known to SessionCache. Only a tag id the
     * cache cannot resolve rejects the budget.
     */
    private fun budgetTagExists(budget: Budget): Boolean {
        if (budget.tag?.id != null) {
            if (SessionCache.getTagById(budget.tag!!.id) == null) {
                return false
            }
        }
        return true
    }

    /**
     * A non-empty changed range takes precedence over the older changedFrom/changedTill pair. With
     * neither set, no condition is added.
     */
    private fun changedClause(filter: ManagedObject.Filter<*>?): String? {
        return filter?.let {
            when {
                it.changed.isNotEmpty() ->
                    changedRangeClause(it.changed.from, it.changed.to)
                (it.changedFrom != null || it.changedTill != null) ->
                    changedRangeClause(it.changedFrom, it.changedTill)
                else -> null
            }
        }
    }

    /**
     * Half-open range on the changed column: from is inclusive, to is exclusive, both formatted by
     * DateDiff. A null bound is passed as null, so only the given bound constrains the result.
     */
    private fun changedRangeClause(from: Date2?, to: Date2?): String? {
        return ZenUtils.joinConditions(true,
            from?.let { "changed >= '${DateDiff.format(it)}'" },
            to?.let { "changed < '${DateDiff.format(it)}'" })
    }

    /** Builds a payee condition: matching payees when [include] is set, excluded ones otherwise; [strict] compares whole payees instead of substrings. */
    private fun payeeClause(payees: Set<String?>, include: Boolean = true, strict: Boolean = true): String? {
        // A null entry in payees stands for "no payee": a row whose merchant and lowerPayee are
        // both NULL or empty. Non-null entries are normalized before comparison, the form payeeStr
        // holds.
        val includeNull = payees.contains(null)
        val items = payees.filterNotNull()
        return if (include) {
            // Strict inclusion OR-combines the empty-payee test with exact membership. For
            // example, {null, "Cafe"} gives "COALESCE(merchant, lowerPayee, '') = ''" OR "payeeStr
            // IN (<normalized Cafe>)". A set of {null} alone needs no join.
            val emptyPayeeClause = if (includeNull) "COALESCE(merchant, lowerPayee, '') = ''" else null
            if (strict) {
                ZenUtils.joinConditions(
                    false,
                    emptyPayeeClause,
                    if (items.isNotEmpty()) {
                        "payeeStr IN " + ZenUtils.toSqlInList(items.map {
                            TextNormalizer.normalize(it)
                        })
                    } else {
                        null
                    }
                )
            } else {
                // Non-strict inclusion matches each payee as a substring of payeeStr, with values
                // quoted by sqlEscapeString, and OR-combines all patterns.
                ZenUtils.joinConditions(
                    false,
                    emptyPayeeClause,
                    *items.map {
                        "payeeStr LIKE '%' || ${DatabaseUtils.sqlEscapeString(TextNormalizer.normalize(it))} || '%'"
                    }.toTypedArray()
                )
            }
        } else {
            // Exclusion uses AND: a null entry requires a non-empty payee, and the other entries
            // must not equal payeeStr. Exclusion is always exact, never substring.
            ZenUtils.joinConditions(
                true,
                if (includeNull) "COALESCE(merchant, lowerPayee, '') <> ''" else null,
                if (items.isNotEmpty()) {
                    "payeeStr NOT IN " + ZenUtils.toSqlInList(items.map {
                        TextNormalizer.normalize(it)
                    })
                } else {
                    null
                }
            )
        }
    }

    /**
     * Builds the AND-combined condition shared by every money model: ids, dates, accounts, tags,
     * instruments, amounts, payees, merchants, type, comment, fees and changed range. A null
     * filter yields null, so callers add no condition at all.
     */
    private fun moneyObjectWhere(model: Model, filter: MoneyObject.Filter?): String? {
        if (filter == null) {
            return null
        }
        val list = ArrayList<String?>()
        list.add(buildInClause("id", filter.id))
        list.add(buildInClause("id", filter.idExcluded, false))
        (filter.date.from ?: filter.fromDate)?.also {
            list.add("date >= '${DateHelper.format("yyyy-MM-dd", it.toDate())}'")
        }
        (filter.date.to ?: filter.toDate)?.also {
            list.add("date < '${DateHelper.format("yyyy-MM-dd", it.toDate())}'")
        }
        // An account in the set matches on either side, so both transfers into it and transfers
        // out of it are found.
        if (filter.accounts.isNotEmpty()) {
            val accounts = ZenUtils.toSqlInList(filter.accounts)
            list.add("incomeAccount IN $accounts OR outcomeAccount IN $accounts")
        }
        if (filter.incomeAccount.isNotEmpty()) {
            list.add("incomeAccount IN ${ZenUtils.toSqlInList(filter.incomeAccount)}")
        }
        if (filter.outcomeAccount.isNotEmpty()) {
            list.add("outcomeAccount IN ${ZenUtils.toSqlInList(filter.outcomeAccount)}")
        }
        // The tag column is matched as text containing each tag id, which is how a multi-tag value
        // can match any of its tags. A null entry matches untagged rows, for example {null, "t1"}
        // gives "(tag = '' OR tag IS NULL) OR (tag LIKE '%' || 't1' || '%')".
        if (filter.tag.isNotEmpty()) {
            var tagCondition = ""
            filter.tag.forEach {
                if (tagCondition.isNotEmpty()) {
                    tagCondition += " OR "
                }
                tagCondition += when (it) {
                    null -> "(tag = '' OR tag IS NULL)"
                    else -> "(tag LIKE '%' || ${DatabaseUtils.sqlEscapeString(it)} || '%')"
                }
            }
            // Any tag filter also excludes transfers, since only rows whose income and outcome
            // accounts are equal pass.
            list.add("incomeAccount = outcomeAccount")
            list.add(tagCondition)
        }
        // firstTag matches the start of the tag value only, so only the leading tag counts. Its
        // null entry also accepts a whole tag value that is not an existing tag id.
        if (filter.firstTag.isNotEmpty()) {
            var tagCondition = ""
            filter.firstTag.forEach {
                if (tagCondition.isNotEmpty()) {
                    tagCondition += " OR "
                }
                tagCondition += when (it) {
                    null -> "(tag = '' OR tag IS NULL OR tag NOT IN (SELECT id FROM \"tag\"))"
                    else -> "(tag LIKE ${DatabaseUtils.sqlEscapeString(it)} || '%')"
                }
            }
            list.add("incomeAccount = outcomeAccount")
            list.add(tagCondition)
        }
        // An instrument matches through the currency of either account. Transactions additionally
        // match on a non-zero operation amount whose own instrument is in the set.
        if (filter.instruments.isNotEmpty()) {
            val instruments = ZenUtils.toSqlInList(filter.instruments)
            val accountsClause =
                "incomeAccount IN (SELECT id FROM \"account\" WHERE instrument IN $instruments) OR " +
                    "outcomeAccount IN (SELECT id FROM \"account\" WHERE instrument IN $instruments)"
            list.add(
                if (model == Model.TRANSACTION) {
                    accountsClause +
                        " OR (opIncome IS NOT NULL AND cast(opIncome AS REAL) != '0' AND opIncomeInstrument IN $instruments)" +
                        " OR (opOutcome IS NOT NULL AND cast(opOutcome AS REAL) != '0' AND opOutcomeInstrument IN $instruments)"
                } else {
                    accountsClause
                }
            )
        }
        // Amount bounds are half-open: from is inclusive, to is exclusive. The stored text is cast
        // to REAL before comparing.
        if (filter.income.from != null) {
            list.add("cast(income AS REAL) >= ${filter.income.from}")
        }
        if (filter.income.to != null) {
            list.add("cast(income AS REAL) < ${filter.income.to}")
        }
        if (filter.outcome.from != null) {
            list.add("cast(outcome AS REAL) >= ${filter.outcome.from}")
        }
        if (filter.outcome.to != null) {
            list.add("cast(outcome AS REAL) < ${filter.outcome.to}")
        }
        // The strict flag decides between exact payee matching and substring matching. Any
        // non-null entry here makes requiresMerchantJoin pick the joined query.
        if (filter.payee.isNotEmpty()) {
            list.add(payeeClause(filter.payee, true, filter.strictPayee))
        }
        filter.merchant.takeIf {
            it.isNotEmpty()
        }?.let {
            list.add(buildInClause("merchant", filter.merchant))
        }
        // OUTCOME and INCOME mean a non-transfer row with a non-zero amount on that side, with
        // '0.0000' and '0' both counted as zero. DEBT and LOAN are transfers whose outcome or
        // income account is the debt account from SessionCache.
        filter.type?.let {
            when (it) {
                MoneyObject.Type.OUTCOME -> "incomeAccount = outcomeAccount AND NOT (outcome IS NULL OR outcome IN ('0.0000', '0'))"
                MoneyObject.Type.INCOME -> "incomeAccount = outcomeAccount AND NOT (income IS NULL OR income IN ('0.0000', '0'))"
                MoneyObject.Type.TRANSFER -> "incomeAccount <> outcomeAccount"
                MoneyObject.Type.DEBT -> "incomeAccount <> outcomeAccount AND outcomeAccount = '${SessionCache.getDebtAccountId()}'"
                MoneyObject.Type.LOAN -> "incomeAccount <> outcomeAccount AND incomeAccount = '${SessionCache.getDebtAccountId()}'"
            }
        }?.also {
            list.add(it)
        }
        if (filter.payeeExcluded.isNotEmpty()) {
            list.add(payeeClause(filter.payeeExcluded, false))
        }
        // Every excluded tag must be absent, so the conditions are AND-ed. A null entry requires a
        // non-empty tag, and in that case transfers are also excluded.
        if (filter.tagExcluded.isNotEmpty()) {
            var tagCondition = ""
            filter.tagExcluded.forEach {
                if (tagCondition.isNotEmpty()) {
                    tagCondition += " AND "
                }
                tagCondition += when (it) {
                    null -> "(tag <> '' AND tag IS NOT NULL)"
                    else -> "(tag NOT LIKE '%' || ${DatabaseUtils.sqlEscapeString(it)} || '%')"
                }
            }
            // Without a null entry, untagged rows stay included through an extra OR branch. With
            // one, that branch is left out and only non-transfers remain.
            tagCondition += if (filter.tagExcluded.contains(null)) {
                list.add("incomeAccount = outcomeAccount")
                ""
            } else {
                "OR (tag = '' OR tag IS NULL)"
            }
            list.add(tagCondition)
        }
        // strictTransfer keeps only rows that move money between two different accounts.
        if (filter.strictTransfer) {
            list.add("incomeAccount <> outcomeAccount")
        }
        filter.comment?.takeIf {
            it.isNotEmpty()
        }?.let {
            list.add(likeClause("lowerComment", it))
        }
        // hasOutcomeFee and hasIncomeFee apply only to transfers. true means the named side is
        // larger than the other, and false means it is not larger. A null flag adds nothing.
        when (filter.hasOutcomeFee) {
            true -> "incomeAccount <> outcomeAccount AND cast(outcome AS REAL) > cast(income AS REAL)"
            false -> "incomeAccount <> outcomeAccount AND cast(outcome AS REAL) <= cast(income AS REAL)"
            else -> null
        }?.also {
            list.add(it)
        }
        when (filter.hasIncomeFee) {
            true -> "incomeAccount <> outcomeAccount AND cast(income AS REAL) > cast(outcome AS REAL)"
            false -> "incomeAccount <> outcomeAccount AND cast(income AS REAL) <= cast(outcome AS REAL)"
            else -> null
        }?.also {
            list.add(it)
        }
        list.add(changedClause(filter))
        return ZenUtils.joinConditions(true, *list.toTypedArray())
    }

    /**
     * Extends the money-object condition with a state filter. States are converted to their stored
     * strings by ModelMapper, and an empty or null state set adds nothing.
     */
    private fun moneyOperationWhere(model: Model, filter: MoneyOperation.Filter?): String? {
        return ZenUtils.joinConditions(
            true,
            moneyObjectWhere(
                model = model,
                filter = filter
            ),
            if (!filter?.state.isNullOrEmpty()) {
                buildInClause("state", filter!!.state.map {
                    ModelMapper.stateToString(it)
                })
            } else {
                null
            }
        )
    }

    /**
     * Adds a reminder-id filter on top of the money-operation condition. A missing or empty
     * reminder set adds nothing.
     */
    private fun reminderMarkerWhere(filter: ReminderMarker.Filter?): String? {
        return ZenUtils.joinConditions(
            true,
            moneyOperationWhere(
                model = Model.REMINDER_MARKER,
                filter = filter
            ),
            if (!filter?.reminder.isNullOrEmpty()) {
                buildInClause("reminder", filter!!.reminder)
            } else {
                null
            }
        )
    }

    /**
     * OR of substring matches on column s, using normalized values quoted by sqlEscapeString. A
     * null entry also accepts rows where the column IS NULL.
     */
    private fun likeClause(s: String, strings: Set<String?>): String? {
        val includeNull = strings.contains(null)
        val cleanStrings = strings.filterNotNull()
        return ZenUtils.joinConditions(
            false,
            if (includeNull) "$s IS NULL" else null,
            *cleanStrings.map {
                "$s LIKE '%' || ${DatabaseUtils.sqlEscapeString(TextNormalizer.normalize(it))} || '%'"
            }.toTypedArray()
        )
    }

    /**
     * Transaction condition. When no state is requested, only rows with NULL state are returned,
     * so a null filter still restricts the result. Bank ids match on either side, and hold, viewed
     * and isTemporary add equality or bank-id tests only when set.
     */
    private fun transactionWhere(filter: Transaction.Filter?): String? {
        return ZenUtils.joinConditions(true,
            moneyOperationWhere(
                model = Model.TRANSACTION,
                filter = filter
            ),
            "state IS NULL".takeIf { filter == null || filter.state == null || filter.state.isEmpty() },
            filter?.bankId?.takeIf { it.isNotEmpty() }?.let {
                val bankIds = ZenUtils.toSqlInList(it)
                "incomeBankID IN $bankIds OR outcomeBankID IN $bankIds"
            },
            filter?.hold?.let { "hold = '$it'" },
            filter?.isTemporary?.let {
                bankIdHoldClause(it)
            },
            filter?.viewed?.let {
                "viewed = '$it'"
            },
            filter?.hasBankId?.let {
                when (it) {
                    true -> "incomeBankID LIKE '%%[tmp]%%' OR incomeBankID LIKE '%%[reg]%%' OR outcomeBankID LIKE '%%[tmp]%%' OR outcomeBankID LIKE '%%[reg]%%'"
                    false -> "incomeBankID NOT LIKE '%%[tmp]%%' AND incomeBankID NOT LIKE '%%[reg]%%' AND outcomeBankID NOT LIKE '%%[tmp]%%' AND outcomeBankID NOT LIKE '%%[reg]%%'"
                }
            }
        )
    }

    /**
     * Joins descriptors as "property ASC/DESC" separated by commas. For example, date descending
     * then id ascending gives "date DESC, id ASC". A null list gives null, and an empty list gives
     * an empty string, which buildSelect leaves out.
     */
    private fun sortClause(list: List<SortDescriptor>?): String? {
        return list?.joinToString { sortDescriptor ->
            "${sortDescriptor.property} ${if (sortDescriptor.ascending) "ASC" else "DESC"}"
        }
    }

    /**
     * Budget condition with half-open date and amount ranges, formatted the same way as in
     * moneyObjectWhere.
     */
    private fun budgetWhere(filter: Budget.Filter): String? {
        val list = ArrayList<String?>().also {
            it.add(buildInClause("id", filter.id))
            it.add(buildInClause("id", filter.idExcluded, false))
            it.add(changedClause(filter))
            filter.date.from?.also { from ->
                it.add("date >= '${DateHelper.format("yyyy-MM-dd", from.toDate())}'")
            }
            filter.date.to?.also { to ->
                it.add("date < '${DateHelper.format("yyyy-MM-dd", to.toDate())}'")
            }
            if (filter.income.from != null) {
                it.add("cast(income AS REAL) >= ${filter.income.from}")
            }
            if (filter.income.to != null) {
                it.add("cast(income AS REAL) < ${filter.income.to}")
            }
            if (filter.outcome.from != null) {
                it.add("cast(outcome AS REAL) >= ${filter.outcome.from}")
            }
            if (filter.outcome.to != null) {
                it.add("cast(outcome AS REAL) < ${filter.outcome.to}")
            }
            // The type set is matched against the id column through each type's toId value, not
            // against a separate type column.
            if (filter.type != null) {
                it.add(buildInClause("id", (filter.type as Set<Budget.Type>).map { type -> type.toId() }))
            }
        }
        return ZenUtils.joinConditions(true, *list.toTypedArray())
    }

    private fun challengeWhere(filter: Challenge.Filter): String? {
        return ZenUtils.joinConditions(
            true,
            buildInClause("id", filter.id),
            buildInClause("id", filter.idExcluded, false),
            changedClause(filter)
        )
    }

    private fun connectionWhere(filter: Connection.Filter): String? {
        return ZenUtils.joinConditions(
            true,
            buildInClause("id", filter.id),
            buildInClause("id", filter.idExcluded, false),
            changedClause(filter)
        )
    }

    private fun buildWhere(
        filter: ManagedObject.Filter<*>,
        model: Model
    ): String? {
        return when (filter) {
            is MutableCompoundFilter<*> -> {
                ZenUtils.joinConditions(
                    filter.type == CompoundFilter.Type.AND,
                    *filter.filters.map { buildWhere(it, model) }.toTypedArray()
                )
            }
            is MoneyObject.Filter -> moneyFilterWhere(filter, model)
            is Notification.Filter -> notificationWhere(filter)
            is Connection.Filter -> connectionWhere(filter)
            is Merchant.Filter -> merchantWhere(filter)
            is User.Filter -> userWhere(filter)
            is Budget.Filter -> budgetWhere(filter)
            is Challenge.Filter -> challengeWhere(filter)
            else -> TODO("Couldn't create predicate for $filter")
        }
    }

    /**
     * Merchant condition: ids, excluded ids and changed range, plus titles matched against
     * lowerTitle either exactly after normalization (strictTitle) or as substrings.
     */
    private fun merchantWhere(filter: Merchant.Filter): String? {
        val list = ArrayList<String?>().also {
            it.add(buildInClause("id", filter.id))
            it.add(buildInClause("id", filter.idExcluded, false))
            it.add(changedClause(filter))
            if (filter.strictTitle) {
                it.add(buildInClause(
                    column = "lowerTitle",
                    values = filter.title.map { title -> title?.let { t -> TextNormalizer.normalize(t) } }
                ))
            } else {
                it.add(likeClause(
                    s = "lowerTitle",
                    strings = filter.title.toSet()
                ))
            }
        }
        return ZenUtils.joinConditions(true, *list.toTypedArray())
    }

    /**
     * Transaction filters go to transactionWhere through a cast, so a transaction request needs a
     * Transaction.Filter. Reminder markers use their own builder only when the filter is a
     * ReminderMarker.Filter, and every other model uses the plain money-object condition.
     */
    private fun moneyFilterWhere(filter: MoneyObject.Filter, model: Model): String? {
        return when (model) {
            Model.TRANSACTION -> transactionWhere(filter as Transaction.Filter)
            Model.REMINDER_MARKER -> when (filter) {
                is ReminderMarker.Filter -> reminderMarkerWhere(filter)
                else -> moneyOperationWhere(Model.REMINDER_MARKER, filter as MoneyOperation.Filter)
            }
            else -> moneyObjectWhere(model, filter)
        }
    }

    /**
     * Notification condition. The date and shown filters match whole days: each date is formatted
     * as yyyy-MM-dd, and a null entry matches NULL columns.
     */
    private fun notificationWhere(filter: Notification.Filter): String? {
        val list = ArrayList<String?>().also {
            it.add(buildInClause(
                column = "id",
                values = filter.id
            ))
            it.add(buildInClause(
                column = "id",
                values = filter.idExcluded,
                include = false
            ))
            it.add(changedClause(filter))
            if (filter.date.isNotEmpty()) {
                it.add(buildInClause(
                    column = "date",
                    values = filter.date.map { date -> date?.let { DateHelper.format("yyyy-MM-dd", date.toDate()) } }
                ))
            }
            if (filter.shown.isNotEmpty()) {
                it.add(buildInClause(
                    column = "shown",
                    values = filter.shown.map { date -> date?.let { DateHelper.format("yyyy-MM-dd", date.toDate()) } }
                ))
            }
        }
        return ZenUtils.joinConditions(true, *list.toTypedArray())
    }

    /**
     * User condition from ids, excluded ids and changed range only. Other user fields cannot be
     * filtered here.
     */
    private fun userWhere(filter: User.Filter): String? {
        val list = ArrayList<String?>().also {
            buildInClause("id", filter.id).also { ids ->
                it.add(ids)
            }
            buildInClause("id", filter.idExcluded, false).also { idsExcluded ->
                it.add(idsExcluded)
            }
            changedClause(filter).also { changed ->
                it.add(changed)
            }
        }
        return ZenUtils.joinConditions(true, *list.toTypedArray())
    }

    /**
     * Copies every account column into the model. Account mapping ignores property sets, so
     * partial fetches of accounts still fill every field.
     */
    private fun mapAccount(account: Account, tableObject: ru.dalretra.android.tableobjects.Account) {
        mapCommon(account, tableObject)
        account.title = tableObject.title
        // Reverses the type strings written by findAccounts. An unknown stored type throws, which
        // fails the whole fetch of that account.
        account.type = when (val type = tableObject.type) {
            "emoney" -> Account.Type.EMONEY
            "cash" -> Account.Type.CASH
            "debt" -> Account.Type.DEBT
            "loan" -> Account.Type.LOAN
            "ccard" -> Account.Type.CARD
            "checking" -> Account.Type.CHECKING
            "deposit" -> Account.Type.DEPOSIT
            else -> throw IllegalStateException("unexpected account type $type")
        }
        account.balance = tableObject.balance?.let { Decimal(it) } ?: Decimal.zero()
        account.creditLimit = tableObject.creditLimit?.let { Decimal(it) } ?: Decimal.zero()
        // For types listed by getTypesWithoutStartBalance, the start balance comes from the
        // start-balance transaction: its income when positive, otherwise its outcome, or zero when
        // there is none. Other types read the startBalance column directly.
        account.startBalance = if (ru.dalretra.android.tableobjects.Account.getTypesWithoutStartBalance().contains(tableObject.type)) {
            ModelMapper.getStartBalanceTransaction(tableObject, false)?.let { transaction ->
                if (transaction.income.signum() > 0) Decimal(transaction.income) else Decimal(transaction.outcome)
            } ?: Decimal.zero()
        } else {
            Decimal(tableObject.startBalance ?: BigDecimal.ZERO)
        }
        account.inBalance = tableObject.isInBalance()
        account.archived = tableObject.isArchived()
        account.savings = tableObject.isSavings()
        account.company = tableObject.company?.let {
            account.context.getObject(
                ManagedObjectId(
                    model = Model.COMPANY,
                    id = it.toString()
                )
            ) as Company?
        }
        account.connection = tableObject.pluginConnection?.let {
            account.context.getObject(
                ManagedObjectId(
                    model = Model.CONNECTION,
                    id = it
                )
            ) as Connection?
        }
        account.instrument = account.context.getObject(
            ManagedObjectId(
                model = Model.INSTRUMENT,
                id = tableObject.instrument.toString()
            )
        ) as Instrument?
        account.role = tableObject.role?.let {
            account.context.getObject(
                ManagedObjectId(
                    model = Model.USER,
                    id = it.toString()
                )
            ) as User?
        }
        account.enableSms = tableObject.enableSMS
        account.enableCorrection = tableObject.enableCorrection
        // An empty syncID is turned into null, so syncIds is either null or a non-empty list.
        account.syncIds = tableObject.syncID?.takeIf { it.isNotEmpty() }?.toList()
        account.capitalization = tableObject.capitalization
        account.interestRate = tableObject.interestRate
        account.openingDate = tableObject.startDate?.let { Date2(it) }
        // openingAmount is filled only for the types without a start balance of their own. For
        // other types it stays null even when the column has a value.
        account.openingAmount = tableObject.startBalance?.let {
            Decimal(it).takeIf {
                ru.dalretra.android.tableobjects.Account.getTypesWithoutStartBalance().contains(tableObject.type)
            }
        }
        account.endDateOffset = tableObject.endDateOffset
        account.endDateOffsetInterval = tableObject.endDateOffsetInterval
        account.payoffStep = tableObject.payoffStep
        account.payoffInterval = tableObject.payoffInterval
        account.totalAmountDue = tableObject.totalAmountDue
        account.gracePeriodEndDate = tableObject.gracePeriodEndDate?.let { Date2(it) }
        // Pending balance data is decoded from JSON only while balance sync is enabled, and is
        // null otherwise.
        account.pendingBalanceDiff = tableObject.balanceSyncedData?.let { pendingBalanceDiff ->
            if (DalreTra.isBalanceSyncEnabled()) {
                Json.decode(Account.PendingBalanceDiff.serializer(), pendingBalanceDiff)
            } else {
                null
            }
        }
    }

    /**
     * Each field is copied when the property set is null or empty (a full fetch) or names that
     * field. Every map* method with a properties parameter follows this rule.
     */
    private fun mapBudget(budget: Budget, tableObject: ru.dalretra.android.tableobjects.Budget, properties: Set<String>?) {
        mapCommon(budget, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("income")) {
            budget.income = Decimal(tableObject.income)
        }
        if (properties.isNullOrEmpty() || properties.contains("outcome")) {
            budget.outcome = Decimal(tableObject.outcome)
        }
        if (properties.isNullOrEmpty() || properties.contains("incomeLock")) {
            budget.incomeLock = tableObject.incomeLock
        }
        if (properties.isNullOrEmpty() || properties.contains("outcomeLock")) {
            budget.outcomeLock = tableObject.outcomeLock
        }
    }

    private fun mapCompany(company: Company, tableObject: ru.dalretra.android.tableobjects.Company) {
        mapCommon(company, tableObject, null)
        company.title = tableObject.title
        company.country = tableObject.country
        company.fullTitle = tableObject.fullTitle
    }

    private fun mapConnection(connection: Connection, tableObject: PluginConnection, properties: Set<String>?) {
        mapCommon(connection, tableObject, null)
        // ZenPlugin is built only when company or plugin is needed. The company id comes from the
        // plugin's info, turned into a Long and then a string to match the lid-based company ids.
        if (properties.isNullOrEmpty() || properties.contains("company") || properties.contains("plugin")) {
            val plugin = ZenPlugin(tableObject.pluginID, tableObject.id)
            if (properties.isNullOrEmpty() || properties.contains("company")) {
                connection.company = connection.context.getObject(
                    ManagedObjectId(
                        model = Model.COMPANY,
                        id = plugin.info.companyId.toLong().toString()
                    )
                ) as Company?
            }
            if (properties.isNullOrEmpty() || properties.contains("plugin")) {
                connection.plugin = tableObject.pluginID
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("autoScrape")) {
            // autoScrape and status are taken as enum ordinals, so the stored numbers must stay in
            // step with the enum constant order.
            connection.autoScrape = Connection.AutoScrape.values()[tableObject.autoScrape.toInt()]
        }
        if (properties.isNullOrEmpty() || properties.contains("lastScrapeDate")) {
            // The stored value is multiplied by 1000 before it becomes a Date2; created in
            // mapTransaction uses the same scaling.
            connection.lastScrapeDate = tableObject.lastScrapeDate?.let { Date2(it * 1000) }
        }
        if (properties.isNullOrEmpty() || properties.contains("title")) {
            // Whenever title is part of the fetch it is set to null, not read from the row.
            connection.title = null
        }
        if (properties.isNullOrEmpty() || properties.contains("status")) {
            connection.status = Connection.Status.values()[tableObject.getStatusCode()]
        }
    }

    /**
     * Instrument fields are copied in full. Property sets are not applied here.
     */
    private fun mapInstrument(instrument: Instrument, tableObject: ru.dalretra.android.tableobjects.Instrument) {
        mapCommon(instrument, tableObject, null)
        instrument.rate = Decimal(tableObject.rate)
        instrument.code = tableObject.shortTitle
        instrument.title = tableObject.title
        instrument.symbol = tableObject.getSymbol()
    }

    /**
     * Shared by every mapper: sets changed from the row when the property set is null, empty or
     * includes "changed".
     */
    private fun mapCommon(obj: ManagedObject, table: ObjectTable, properties: Set<String>? = null) {
        if (properties.isNullOrEmpty() || properties.contains("changed")) {
            obj.changed = DateConverter.fromDate(table.changed)
        }
    }

    private fun mapMerchant(merchant: Merchant, tableObject: ru.dalretra.android.tableobjects.Merchant, properties: Set<String>?) {
        mapCommon(merchant, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("title")) {
            merchant.title = tableObject.title
        }
    }

    /**
     * Fills the fields shared by all money objects. Account, merchant and tag references are
     * resolved through the owning context by id, so they point to the context's shared objects.
     */
    private fun mapMoneyObject(obj: MoneyObject, tableObject: ru.dalretra.android.tableobjects.MoneyObject, properties: Set<String>? = null) {
        mapCommon(obj, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("income")) {
            obj.income = Decimal(tableObject.income)
        }
        if (properties.isNullOrEmpty() || properties.contains("incomeAccount")) {
            obj.incomeAccount = obj.context.getObject(ManagedObjectId(
                model = Model.ACCOUNT,
                id = tableObject.incomeAccount
            )) as Account?
        }
        if (properties.isNullOrEmpty() || properties.contains("outcome")) {
            obj.outcome = Decimal(tableObject.outcome)
        }
        if (properties.isNullOrEmpty() || properties.contains("outcomeAccount")) {
            obj.outcomeAccount = obj.context.getObject(ManagedObjectId(
                model = Model.ACCOUNT,
                id = tableObject.outcomeAccount
            )) as Account?
        }
        if (properties.isNullOrEmpty() || properties.contains("comment")) {
            obj.comment = tableObject.comment
        }
        if (properties.isNullOrEmpty() || properties.contains("payee")) {
            obj.payee = tableObject.payee
        }
        if (properties.isNullOrEmpty() || properties.contains("merchant")) {
            obj.merchant = tableObject.merchant?.let {
                obj.context.getObject(ManagedObjectId(
                    model = Model.MERCHANT,
                    id = it
                )) as Merchant?
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("tag")) {
            // Tag ids that SessionCache cannot resolve are dropped, and an empty result becomes
            // null. A tag value of only unknown ids therefore reads as untagged.
            obj.tag = tableObject.tag?.let { ids ->
                ids.mapNotNull { id ->
                    if (SessionCache.getTagById(id) == null) {
                        null
                    } else {
                        obj.context.getObject(ManagedObjectId(
                            model = Model.TAG,
                            id = id
                        )) as Tag?
                    }
                }
            }?.takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Adds date and state on top of the money-object fields. A NULL state column maps to INSERTED,
     * and an unknown string throws.
     */
    private fun mapMoneyOperation(operation: MoneyOperation, tableObject: ru.dalretra.android.tableobjects.MoneyOperation, properties: Set<String>?) {
        mapMoneyObject(operation, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("date")) {
            operation.date = Date2(tableObject.date)
        }
        if (properties.isNullOrEmpty() || properties.contains("state")) {
            operation.state = tableObject.state?.let { state ->
                when (state) {
                    "processed" -> MoneyOperation.State.PROCESSED
                    "planned" -> MoneyOperation.State.PLANNED
                    "inserted" -> MoneyOperation.State.INSERTED
                    "deleted" -> MoneyOperation.State.DELETED
                    else -> throw IllegalStateException("unexpected money operation state ${operation.state}")
                }
            } ?: MoneyOperation.State.INSERTED
        }
    }

    /**
     * Notification type codes map one-to-one to the listed enum values. Any other code throws.
     */
    private fun mapNotification(notification: Notification, tableObject: ru.dalretra.android.tableobjects.Notification, properties: Set<String>?) {
        mapCommon(notification, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("type")) {
            notification.type = when (tableObject.type) {
                201 -> Notification.Type.BANNER_CONNECT_BANK
                202 -> Notification.Type.BANNER_ADD_ACCOUNTS
                203 -> Notification.Type.BANNER_ADD_TRANSACTIONS
                204 -> Notification.Type.BANNER_PUSH_NOTIFICATIONS
                205 -> Notification.Type.BANNER_BLACK_FRIDAY
                206 -> Notification.Type.BANNER_NEW_YEAR
                else -> throw IllegalStateException("unexpected account type ${tableObject.type}")
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("date")) {
            notification.date = tableObject.date?.let { Date2(it) }
        }
        if (properties.isNullOrEmpty() || properties.contains("message")) {
            notification.message = tableObject.message
        }
        if (properties.isNullOrEmpty() || properties.contains("shown")) {
            notification.shown = tableObject.shown?.let { Date2(it) }
        }
    }

    /**
     * Reminders carry only the money-object fields and are always mapped in full.
     */
    private fun mapReminder(reminder: Reminder, tableObject: ru.dalretra.android.tableobjects.Reminder) {
        mapMoneyObject(reminder, tableObject)
    }

    /**
     * Maps the money-operation fields, then resolves the owning reminder through the context by
     * the stored reminder id.
     */
    private fun mapReminderMarker(marker: ReminderMarker, tableObject: ru.dalretra.android.tableobjects.ReminderMarker, properties: Set<String>?) {
        mapMoneyOperation(marker, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("reminder")) {
            marker.reminder = marker.context.getObject(ManagedObjectId(
                model = Model.REMINDER,
                id = tableObject.reminder
            )) as Reminder?
        }
    }

    /**
     * Tags are always mapped in full. The parent is resolved through the context, and a missing
     * required value becomes false.
     */
    private fun mapTag(tag: Tag, tableObject: ru.dalretra.android.tableobjects.Tag) {
        mapCommon(tag, tableObject, null)
        tag.title = tableObject.title
        tag.parent = tableObject.parent?.let {
            tag.context.getObject(ManagedObjectId(
                model = Model.TAG,
                id = it
            )) as Tag?
        }
        tag.showIncome = tableObject.showIncome
        tag.showOutcome = tableObject.showOutcome
        tag.icon = tableObject.icon
        tag.budgetIncome = tableObject.budgetIncome
        tag.budgetOutcome = tableObject.budgetOutcome
        tag.color = tableObject.color
        tag.required = tableObject.required ?: false
    }

    /**
     * Maps the money-operation fields, then the transaction-specific ones under the same
     * property-set rule.
     */
    private fun mapTransaction(transaction: Transaction, tableObject: ru.dalretra.android.tableobjects.Transaction, properties: Set<String>?) {
        mapMoneyOperation(transaction, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("incomeInvoice")) {
            // An operation amount is set only when it is positive and has an instrument. A zero or
            // negative sum, or a missing instrument, leaves the invoice null.
            transaction.incomeInvoice = tableObject.opIncome?.takeIf { sum ->
                sum.signum() == 1 && tableObject.opIncomeInstrument != null
            }?.let { sum ->
                Amount(
                    Decimal(sum),
                    transaction.context.getObject(ManagedObjectId(
                        model = Model.INSTRUMENT,
                        id = tableObject.opIncomeInstrument.toString()
                    )) as Instrument
                )
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("outcomeInvoice")) {
            transaction.outcomeInvoice = tableObject.opOutcome?.takeIf { sum ->
                sum.signum() == 1 && tableObject.opOutcomeInstrument != null
            }?.let { sum ->
                Amount(
                    Decimal(sum),
                    transaction.context.getObject(ManagedObjectId(
                        model = Model.INSTRUMENT,
                        id = tableObject.opOutcomeInstrument.toString()
                    )) as Instrument
                )
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("hold")) {
            transaction.hold = tableObject.hold
        }
        if (properties.isNullOrEmpty() || properties.contains("mcc")) {
            transaction.mcc = tableObject.mcc
        }
        if (properties.isNullOrEmpty() || properties.contains("incomeBankId")) {
            transaction.incomeBankId = tableObject.incomeBankID
        }
        if (properties.isNullOrEmpty() || properties.contains("outcomeBankId")) {
            transaction.outcomeBankId = tableObject.outcomeBankID
        }
        if (properties.isNullOrEmpty() || properties.contains("location")) {
            // A location is set only when both latitude and longitude are present.
            transaction.location = tableObject.latitude?.let { latitude ->
                tableObject.longitude?.let { longitude ->
                    Location(latitude, longitude)
                }
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("created")) {
            transaction.created = Date2(tableObject.created * 1000)
        }
        if (properties.isNullOrEmpty() || properties.contains("originalPayee")) {
            transaction.originalPayee = tableObject.originalPayee
        }
        if (properties.isNullOrEmpty() || properties.contains("originalMerchantJson")) {
            transaction.originalMerchantJson = tableObject.originalMerchantJson
        }
        if (properties.isNullOrEmpty() || properties.contains("viewed")) {
            transaction.viewed = tableObject.viewed
        }
        if (properties.isNullOrEmpty() || properties.contains("qrCode")) {
            transaction.qrCode = tableObject.qrCode
        }
        if (properties.isNullOrEmpty() || properties.contains("source")) {
            // Unknown or missing source strings become null, not an error.
            transaction.source = when (tableObject.source) {
                "plugin" -> Transaction.Source.PLUGIN
                "sms" -> Transaction.Source.SMS
                "push" -> Transaction.Source.PUSH
                else -> null
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("reminderMarker")) {
            // The linked marker is loaded through a context fetch filtered by the current user and
            // the marker id, asking only for "id". singleOrNull leaves null when no match, or more
            // than one match, is found.
            transaction.reminderMarker = tableObject.reminderMarker?.let { reminderMarkerId ->
                val filter = MoneyOperation.Filter()
                filter.user = transaction.context.findUser().id
                filter.id = setOf(reminderMarkerId)
                val request = FetchRequest<ReminderMarker>(ReminderMarker::class)
                request.filter = filter
                request.propertiesToFetch = setOf("id")
                request.sortDescriptors = mutableListOf()
                request.limit = 0
                request.offset = 0
                transaction.context.fetch(request).singleOrNull()
            }
        }
    }

    /**
     * Saved filters are mapped field by field. The direction and groupPeriod columns must be
     * non-null when their properties are fetched, because of the !! operators.
     */
    private fun mapTransactionFilter(filter: TransactionFilter, tableObject: ru.dalretra.android.tableobjects.TransactionFilter, properties: Set<String>?) {
        mapCommon(filter, tableObject, properties)
        if (properties.isNullOrEmpty() || properties.contains("type")) {
            filter.type = when (tableObject.direction!!) {
                ru.dalretra.android.tableobjects.MoneyObject.Direction.OUTCOME -> TransactionFilter.Type.OUTCOME
                ru.dalretra.android.tableobjects.MoneyObject.Direction.INCOME -> TransactionFilter.Type.INCOME
                ru.dalretra.android.tableobjects.MoneyObject.Direction.TRANSFER -> TransactionFilter.Type.TRANSFER
                ru.dalretra.android.tableobjects.MoneyObject.Direction.ANY -> TransactionFilter.Type.ANY
                ru.dalretra.android.tableobjects.MoneyObject.Direction.DEBT -> TransactionFilter.Type.DEBT
                ru.dalretra.android.tableobjects.MoneyObject.Direction.LOAN -> TransactionFilter.Type.LOAN
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("groupPeriod")) {
            // Only the week period class maps to WEEK. Month and any other period class map to
            // MONTH.
            filter.groupPeriod = when (tableObject.groupPeriod!!) {
                MonthPeriod::class.java -> TransactionFilter.GroupPeriod.MONTH
                WeekPeriod::class.java -> TransactionFilter.GroupPeriod.WEEK
                else -> TransactionFilter.GroupPeriod.MONTH
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("title")) {
            filter.title = tableObject.title
        }
        if (properties.isNullOrEmpty() || properties.contains("source")) {
            filter.source = when (tableObject.source) {
                ru.dalretra.android.tableobjects.TransactionFilter.SOURCE_TIMELINE -> TransactionFilter.Source.TIMELINE
                ru.dalretra.android.tableobjects.TransactionFilter.SOURCE_TAG_REPORT -> TransactionFilter.Source.TAG_REPORT
                ru.dalretra.android.tableobjects.TransactionFilter.SOURCE_TREND -> TransactionFilter.Source.TREND
                ru.dalretra.android.tableobjects.TransactionFilter.SOURCE_BUBBLE_CHART -> TransactionFilter.Source.BUBBLE_CHART
                ru.dalretra.android.tableobjects.TransactionFilter.SOURCE_ACCOUNTS -> TransactionFilter.Source.ACCOUNTS
                else -> null
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("fromDate")) {
            filter.fromDate = tableObject.fromDate?.let { Date2(it) }
        }
        if (properties.isNullOrEmpty() || properties.contains("toDate")) {
            filter.toDate = tableObject.toDate?.let { Date2(it) }
        }
        if (properties.isNullOrEmpty() || properties.contains("lastUsed")) {
            filter.lastUsed = DateConverter.fromDate(tableObject.lastUsed)
        }
        if (properties.isNullOrEmpty() || properties.contains("accounts")) {
            filter.accounts = tableObject.accounts
        }
        if (properties.isNullOrEmpty() || properties.contains("tags")) {
            filter.tags = tableObject.tags
        }
        if (properties.isNullOrEmpty() || properties.contains("excludeTags")) {
            filter.excludeTags = tableObject.excludeTags
        }
        if (properties.isNullOrEmpty() || properties.contains("merchants")) {
            filter.merchants = tableObject.merchants
        }
        if (properties.isNullOrEmpty() || properties.contains("payees")) {
            filter.payees = tableObject.payees
        }
        if (properties.isNullOrEmpty() || properties.contains("excludedPayees")) {
            filter.excludedPayees = tableObject.excludedPayees
        }
    }

    private fun mapUser(user: User, tableObject: ru.dalretra.android.tableobjects.User, properties: Set<String>?) {
        mapCommon(user, tableObject, properties)
        // The locale always comes from the device, whatever properties are requested, and is never
        // read from the row.
        user.locale = ZenUtils.getSystemLocaleId()
        if (properties.isNullOrEmpty() || properties.contains("currency")) {
            user.currency = user.context.getObject(
                ManagedObjectId(
                    model = Model.INSTRUMENT,
                    id = tableObject.currency.toLong().toString()
                )
            ) as Instrument?
        }
        if (properties.isNullOrEmpty() || properties.contains("paidTill")) {
            user.paidTill = DateConverter.fromDate(tableObject.paidTill)
        }
        if (properties.isNullOrEmpty() || properties.contains("subscription")) {
            user.subscription = tableObject.subscription
        }
        if (properties.isNullOrEmpty() || properties.contains("login")) {
            user.login = tableObject.login
        }
        if (properties.isNullOrEmpty() || properties.contains("parent")) {
            user.parent = tableObject.parent?.let { parent ->
                user.context.getObject(ManagedObjectId(
                    model = Model.USER,
                    id = parent.toString()
                )) as User?
            }
        }
        if (properties.isNullOrEmpty() || properties.contains("email")) {
            user.email = tableObject.email
        }
        if (properties.isNullOrEmpty() || properties.contains("created")) {
            user.created = DateConverter.fromDate(tableObject.created)
        }
        if (properties.isNullOrEmpty() || properties.contains("monthStartDay")) {
            user.monthStartDay = tableObject.monthStartDay
        }
    }

    /**
     * The inverse of the model choice in loadObject, used to find table names and columns.
     * CHALLENGE has a table class here even though loadObject cannot map its rows.
     */
    private fun tableClassFor(model: Model): Class<out ObjectTable> {
        return when (model) {
            Model.ACCOUNT -> ru.dalretra.android.tableobjects.Account::class.java
            Model.BUDGET -> ru.dalretra.android.tableobjects.Budget::class.java
            Model.COMPANY -> ru.dalretra.android.tableobjects.Company::class.java
            Model.CONNECTION -> PluginConnection::class.java
            Model.INSTRUMENT -> ru.dalretra.android.tableobjects.Instrument::class.java
            Model.MERCHANT -> ru.dalretra.android.tableobjects.Merchant::class.java
            Model.REMINDER -> ru.dalretra.android.tableobjects.Reminder::class.java
            Model.REMINDER_MARKER -> ru.dalretra.android.tableobjects.ReminderMarker::class.java
            Model.TAG -> ru.dalretra.android.tableobjects.Tag::class.java
            Model.TRANSACTION -> ru.dalretra.android.tableobjects.Transaction::class.java
            Model.USER -> ru.dalretra.android.tableobjects.User::class.java
            Model.NOTIFICATION -> ru.dalretra.android.tableobjects.Notification::class.java
            Model.TRANSACTION_FILTER -> ru.dalretra.android.tableobjects.TransactionFilter::class.java
            Model.CHALLENGE -> ru.dalretra.android.tableobjects.Challenge::class.java
            else -> throw UnsupportedOperationException("unsupported model $model")
        }
    }

    /**
     * The true branch matches rows with a "[tmp]" marker in either bank id, or held rows. The
     * false branch requires neither marker and a hold value other than 'true'.
     */
    private fun bankIdHoldClause(z: Boolean): String {
        return if (z) {
            "(incomeBankID LIKE '%%[tmp]%%' OR outcomeBankID LIKE '%%[tmp]%%' OR hold = 'true')"
        } else {
            "(incomeBankID NOT LIKE '%%[tmp]%%' AND outcomeBankID NOT LIKE '%%[tmp]%%' AND hold != 'true')"
        }
    }

    /**
     * Builds a SELECT query for the given db table, columns and where, order, and limit clauses.
     * Null or empty clauses and non-positive limits are omitted.
     */
    private fun buildSelect(
        table: String,
        columns: String,
        where: String?,
        order: String?,
        limit: Int
    ): String {
        val sb = StringBuilder()
        sb.append("SELECT ").append(columns)
        sb.append(" FROM ").append(table)
        if (!where.isNullOrEmpty()) {
            sb.append(" WHERE ").append(where)
        }
        if (!order.isNullOrEmpty()) {
            sb.append(" ORDER BY ").append(order)
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit)
        }
        return sb.toString()
    }

    /**
     * Builds a SELECT query with merchant join for payee-based filtering.
     * Uses a subquery to allow filtering by the computed payeeStr column.
     */
    private fun buildSelectWithMerchant(
        table: String,
        columns: String,
        where: String?,
        order: String?,
        limit: Int
    ): String {
        // A plain text replacement of every "merchant" in the column list. It makes the outer
        // query return the joined merchant's id under the merchant name, so a merchant reference
        // without a matching merchant row reads as NULL.
        val cols = columns.replace("merchant", "merchantId AS merchant")
        val sb = StringBuilder()
        sb.append("SELECT ").append(cols)
        // The subquery keeps all table columns and adds merchantId and payeeStr, so the WHERE
        // clause can reference payeeStr and the outer query can pick the columns it needs.
        sb.append(" FROM (SELECT ").append(table).append(".*, `merchant`.id AS merchantId, COALESCE(`merchant`.lowerTitle, ")
            .append(table).append(".lowerPayee) AS payeeStr")
            .append(" FROM ").append(table)
            .append(" LEFT JOIN `merchant` ON ").append(table).append(".merchant = `merchant`.id")
            .append(")")
        if (!where.isNullOrEmpty()) {
            sb.append(" WHERE ").append(where)
        }
        if (!order.isNullOrEmpty()) {
            sb.append(" ORDER BY ").append(order)
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit)
        }
        return sb.toString()
    }

    /** Returns true when the filter requires the merchant subquery (payee-based filtering). */
    private fun requiresMerchantJoin(filter: ManagedObject.Filter<*>?): Boolean {
        // True when any money filter in the tree has a payee or excluded-payee set other than
        // empty or {null}. Those are the only payee conditions that use payeeStr.
        return when (filter) {
            is MoneyObject.Filter -> hasPayeeFilter(filter)
            is MutableCompoundFilter<*> -> anyFilterHasPayee(filter)
            else -> false
        }
    }

    /** Returns true when the fetch request properties require the merchant subquery. */
    private fun needsMerchantJoin(request: FetchRequest<*>): Boolean {
        // Only money tables have a merchant column worth joining. They join for full fetches, or
        // when merchant is explicitly requested.
        return when (request.model) {
            Model.TRANSACTION, Model.REMINDER, Model.REMINDER_MARKER ->
                request.propertiesToFetch.isEmpty() || request.propertiesToFetch.contains("merchant")
            else -> false
        }
    }

    /**
     * A set containing only null is handled by the COALESCE test, which reads table columns
     * directly and needs no join.
     */
    private fun hasPayeeFilter(filter: MoneyObject.Filter): Boolean {
        return (filter.payee.isNotEmpty() && filter.payee != setOf(null)) ||
                (filter.payeeExcluded.isNotEmpty() && filter.payeeExcluded != setOf(null))
    }

    private fun anyFilterHasPayee(filter: MutableCompoundFilter<*>): Boolean {
        return filter.filters.any { child ->
            when (child) {
                is MoneyObject.Filter -> hasPayeeFilter(child)
                is MutableCompoundFilter<*> -> anyFilterHasPayee(child)
                else -> false
            }
        }
    }

    /** Builds an IN (or NOT IN when [include] is false) condition; a null value matches NULL columns. */
    private fun buildInClause(
        column: String,
        values: Collection<String?>?,
        include: Boolean = true
    ): String? {
        // Null or empty values give null, meaning no condition. For {null, "a"}, inclusion gives
        // "column IS NULL" OR "column IN (...)", and exclusion gives "column IS NOT NULL" AND
        // "column NOT IN (...)".
        return values?.takeIf { it.isNotEmpty() }?.let { collection ->
            val hasNulls = collection.contains(null)
            val nonNulls = if (hasNulls) collection.filterNotNull() else collection
            if (include) {
                ZenUtils.joinConditions(
                    false,
                    if (hasNulls) "$column IS NULL" else null,
                    if (nonNulls.isNotEmpty()) "$column IN ${ZenUtils.toSqlInList(nonNulls)}" else null
                )
            } else {
                ZenUtils.joinConditions(
                    true,
                    if (hasNulls) "$column IS NOT NULL" else null,
                    if (nonNulls.isNotEmpty()) "$column NOT IN ${ZenUtils.toSqlInList(nonNulls)}" else null
                )
            }
        }
    }

    /**
     * Builds OR-ed substring matches with ? placeholders instead of inlined values, and appends
     * each token to args. The args list must reach the query in the same order as the placeholders
     * it was filled for.
     */
    private fun buildLikeClause(
        column: String,
        tokens: Collection<String>?,
        args: MutableList<String>
    ): String? {
        return tokens?.takeIf { it.isNotEmpty() }?.let {
            var clause = ""
            it.forEach { token ->
                if (clause.isNotEmpty()) {
                    clause += " OR "
                }
                // For example, tokens ["a", "b"] give "col LIKE '%' || ? || '%' OR col LIKE '%' ||
                // ? || '%'" and add "a" and "b" to args.
                clause += "$column LIKE '%' || ? || '%'"
                args.add(token)
            }
            clause
        }
    }
}
