/*
 * Builds and wires the pieces used to sync a plugin's data: a managed object context, connection,
 * account handler, instrument cache, suggestion processor and transaction handler. The parameters
 * set the order of use. A context comes first, and createConnection and
 * createInstrumentHandlerFactory feed createAccountHandler. Its result feeds
 * createAccountHandlerFactory and createAccountSyncService, and that factory, together with the
 * suggestion service and balance correction factory, feeds createTransactionHandler. The source
 * given at construction decides the PLUGIN-only parts: skipped accounts and the connection are
 * only built for that source, and it is also passed on to the transaction handler.
 */
package ru.dalretra.android.zenplugin

import ru.dalretra.android.DalreTra
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.plugin.PluginAccountSkipped
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.ManagedObjectId
import ru.dalretra.mobile.domain.model.Model
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.model.entity.Connection
import ru.dalretra.mobile.domain.model.entity.Transaction
import ru.dalretra.mobile.domain.plugin.InstrumentSearchCache
import ru.dalretra.mobile.domain.plugin.MlSuggestionProcessor
import ru.dalretra.mobile.domain.plugin.PluginAccountHandler
import ru.dalretra.mobile.domain.plugin.PluginEnvironment
import ru.dalretra.mobile.domain.plugin.PluginEnvironmentFactory
import ru.dalretra.mobile.domain.plugin.PluginStore
import ru.dalretra.mobile.domain.plugin.PluginStoreFactory
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler2
import ru.dalretra.mobile.domain.plugin.PluginLogBuffer as PluginTransactionHandlerDelegate
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionService
import ru.dalretra.mobile.domain.service.correction.BalanceCorrectionServiceFactory
import ru.dalretra.mobile.platform.CryptoUtils
import ru.dalretra.mobile.presentation.LocalizedStrings
import plugins.AnalyticsTracker
import transfer.detection.TransferModel
import classification.DuplicateTransactionModel as ReminderMarkerMatchingModel
import ru.dalretra.mobile.platform.Locale2
import ru.dalretra.android.zenplugin.PluginAccountMapper as PluginDataService
import ru.dalretra.android.zenplugin.TransactionJsonParser as AccountSyncService

class ZenPluginModule(val plugin: ZenPlugin, val accountHandlerListener: PluginAccountHandler.AccountSyncCallback?, private val transactionHandlerDelegate: PluginTransactionHandlerDelegate?, private val source: Transaction.Source) {
    fun createManagedObjectContext(repository: Repository): ManagedObjectContext {
        // A new context is made on each call around the given repository.
        return ManagedObjectContext(repository)
    }

    fun createBalanceCorrectionFactory(resources: LocalizedStrings, remoteConfigManager: RemoteConfigManager): BalanceCorrectionServiceFactory {
        // Each create call builds a new BalanceCorrectionService on the given context with the
        // same localized strings.
        return object : BalanceCorrectionServiceFactory {
            override fun create(context: ManagedObjectContext): BalanceCorrectionService {
                return BalanceCorrectionService(context, resources)
            }
        }
    }

    fun createAccountHandler(context: ManagedObjectContext, pluginInstrumentHandlerFactory: PluginStoreFactory, preferences: Preferences, connection: Connection?, callback: PluginAccountHandler.AccountSyncCallback?): PluginEnvironment {
        // Skipped accounts come from the plugin only for the PLUGIN source; any other source, or a
        // plugin without them, passes null.
        val skippedAccounts = if (source == Transaction.Source.PLUGIN) {
            plugin.skippedAccounts?.map { PluginAccountSkipped(it.id, it.title) }
        } else null

        val accountHandler = PluginAccountHandler(
                context,
                pluginInstrumentHandlerFactory,
                preferences,
                connection,
                skippedAccounts
        )
        // The sync callback is set after construction, so it is in place before the handler is
        // returned.
        accountHandler.setSyncCallback(callback)
        return accountHandler
    }

    fun createPluginDataService(): PluginDataService {
        return PluginDataService(plugin)
    }

    fun createAccountHandlerFactory(accountHandler: PluginEnvironment): PluginEnvironmentFactory {
        // Every create call returns the same account handler, whatever context is passed, so all
        // callers share its state.
        return object : PluginEnvironmentFactory {
            override fun create(context: ManagedObjectContext): PluginEnvironment {
                return accountHandler
            }

        }
    }

    fun createInstrumentHandlerFactory(): PluginStoreFactory {
        return object : PluginStoreFactory {
            override fun create(context: ManagedObjectContext): PluginStore {
                // A new cache is built on each call, using the default locale's language and
                // country.
                return InstrumentSearchCache(context, ZenUtils.getDefaultLocale().let { Locale2(it.language, it.country) })
            }
        }
    }

    fun createSuggestService(context: ManagedObjectContext, dalreTraAPI: DalreTraAPI, analytics: AnalyticsTracker, transferMergingModel: TransferModel, reminderMarkerMatchingModel: ReminderMarkerMatchingModel): PluginTransactionHandler2 {
        // All collaborators are passed straight to MlSuggestionProcessor, which is returned as a
        // PluginTransactionHandler2.
        return MlSuggestionProcessor(context, dalreTraAPI, analytics, transferMergingModel, reminderMarkerMatchingModel)
    }

    fun createTransactionHandler(context: ManagedObjectContext, accountHandlerFactory: PluginEnvironmentFactory, resources: LocalizedStrings, suggestService: PluginTransactionHandler2, cryptoUtils: CryptoUtils, balanceCorrectionServiceFactory: BalanceCorrectionServiceFactory): PluginTransactionHandler {
        // The plugin's manifest id, the module's source and optional log delegate, and whether
        // DalreTra is available are passed along with the rest; the last argument is always true.
        return PluginTransactionHandler(
                context,
                accountHandlerFactory,
                resources,
                suggestService,
                cryptoUtils,
                plugin.manifest.id,
                balanceCorrectionServiceFactory,
                source,
                transactionHandlerDelegate,
                DalreTra.isAvailable(),
                true
        )
    }

    fun createAccountSyncService(accountHandler: PluginEnvironment): AccountSyncService {
        return AccountSyncService(accountHandler)
    }

    fun createConnection(context: ManagedObjectContext): Connection? =
            when (source) {
                Transaction.Source.PLUGIN -> {
                    val connection: Connection
                    val connectionTable = plugin.connection
                    // For a new connection table, a fresh Connection is inserted under its id and
                    // then filled from the repository with the table's data. For an existing
                    // table, the Connection is looked up by the same id.
                    if (connectionTable.isNew) {
                        connection = context.insert(ManagedObjectId(Model.fromClass(Connection::class), connectionTable.id)) as Connection
                        context.repository.fetchObject(connection, context, connectionTable)
                    } else {
                        connection = context.getObject(ManagedObjectId(Model.fromClass(Connection::class), connectionTable.id)) as Connection
                    }
                    connection
                }
                else -> null
            }
}
