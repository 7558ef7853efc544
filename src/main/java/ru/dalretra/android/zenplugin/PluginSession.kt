/*
 * Collects the accounts and transactions that a running plugin reports, then saves the changes.
 * Construction registers the session with a plugin runner from the app component. After that,
 * onEvent adds accounts and onCallback adds transactions. A parse error in either one throws.
 * onReady then checks both lists through the handlers. The lateinit handlers, parsers and context
 * must be set before any callback or saveAll, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package ru.dalretra.android.zenplugin

import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import ru.dalretra.mobile.util.Either
import ru.dalretra.android.DalreTra
import ru.dalretra.android.infrastructure.db.ObjectMapper
import ru.dalretra.android.tableobjects.Account
import ru.dalretra.android.tableobjects.ObjectTable
import ru.dalretra.mobile.data.plugin.PluginAccount
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped
import ru.dalretra.mobile.data.plugin.PluginTransaction
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.plugin.PluginAccountHandler
import ru.dalretra.mobile.domain.plugin.PluginEnvironment
import ru.dalretra.mobile.domain.plugin.PluginLogBuffer
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler

class PluginSession(
    private val plugin: ZenPlugin,
    private val accountCallback: PluginAccountHandler.AccountSyncCallback?,
    private val resultCallback: PluginLogBuffer?,
    private val source: Transaction.Source
) : ScrapeListener {
    /**
     * Holds the inserted, updated and deleted entities that saveAll turns into table objects.
     */
    lateinit var context: ManagedObjectContext

    lateinit var accountParser: PluginAccountMapper
    lateinit var accountHandler: PluginEnvironment

    lateinit var transactionParser: TransactionJsonParser
    lateinit var transactionHandler: PluginTransactionHandler

    /**
     * Null until saveAll runs, and each saveAll replaces it with a new event.
     */
    var saveEvent: ObjectTable.SaveEvent? = null
        private set

    /**
     * These lists grow in arrival order and are never cleared in this class.
     */
    private val accounts = ArrayList<PluginAccount>()
    private val transactions = ArrayList<PluginTransaction>()

    /**
     * A copy, so changing the returned map leaves accountHandler.preferences untouched.
     */
    val savedAccounts: HashMap<String, String>
        get() = HashMap(accountHandler.preferences)

    // map only id and title
    val skippedAccounts: HashMap<String, Account>
        get() {
            val settings = accountHandler.settings
            return HashMap(settings.mapValues {
                Account().also { account ->
                    account.id = it.key
                    // If a settings value is not a PluginAccountSkipped, this cast throws
                    // ClassCastException.
                    account.title = (it.value as PluginAccountSkipped).title
                }
            })
        }

    /**
     * Registration runs inside the constructor, so the runner gets this instance before
     * construction finishes.
     */
    init {
        register()
    }

    /**
     * Each check returns a non-null message on failure, and that message becomes the exception;
     * accounts are checked before transactions.
     */
    override fun onReady() {
        accountHandler.awaitResult(accounts)?.let {
            throw Exception(it)
        }
        transactionHandler.validateTransactions(transactions)?.let {
            throw Exception(it)
        }
    }

    /**
     * A Left stops the run with its value as the message, and a Right is added to transactions.
     */
    override fun onCallback(json: JSObject) {
        when (val parsed = transactionParser.parse(json)) {
            is Either.Left -> {
                throw Exception(parsed.value)
            }
            is Either.Right -> {
                transactions.add(parsed.value)
            }
        }
    }

    override fun onEvent(json: JSObject) {
        when (val parsed = accountParser.toAccount(json)) {
            is Either.Left -> {
                throw Exception(parsed.value)
            }
            is Either.Right -> {
                accounts.add(parsed.value)
            }
        }
    }

    fun hasAccounts() = accounts.isNotEmpty()

    private fun register() {
        DalreTra.getAppComponent()
            .createPluginRunner(ZenPluginModule(plugin, accountCallback, resultCallback, source))
            .onEvent(this)
    }

    /**
     * All conversions in one call share a single ObjectTable.Context. Inserted objects are marked
     * pending insert, updated ones pending update and deleted ones processed.
     */
    fun saveAll(api: ZPAPI) {
        val objectTableContext = ObjectTable.Context()
        savedAccounts
        saveEvent = ObjectTable.SaveEvent()

        context.inserted.forEach {
            saveEvent!!.addTable(ObjectMapper.toTableObject<ObjectTable>(it, objectTableContext).apply {
                markPendingInsert()
            })
        }

        context.updated.forEach {
            saveEvent!!.addTable(ObjectMapper.toTableObject<ObjectTable>(it, objectTableContext).apply {
                markPendingUpdate()
            })
        }

        context.deleted.forEach {
            saveEvent!!.addTable(ObjectMapper.toTableObject<ObjectTable>(it, objectTableContext).apply {
                markProcessed()
            })
        }

        // Runs only after all three change lists have been converted into the SaveEvent.
        context.save()
    }

    /**
     * Null or undefined values give false. For an object, its id property is used, so {id: "42"}
     * checks "42". Any other value uses its string form. A null id also gives false.
     */
    override fun isAccountSkipped(value: JSValue?): Boolean {
        val raw = value
            ?.takeIf { !it.isNull() }
            ?.takeIf { !it.isUndefined() }
            ?.let {
                if (it.isObject()) {
                    JsValues.getConvertedObjectValue(String::class.java, it, "id") as String?
                } else {
                    it.toString()
                }
            }
        return raw?.let {
            accountHandler.hasAccount(it)
        } ?: false
    }
}
