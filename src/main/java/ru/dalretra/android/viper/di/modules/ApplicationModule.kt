/*
 * Builds the app-wide dependencies: coroutine contexts, Rx schedulers, HTTP and host resolution,
 * auth, data sync, instrument rates, plugins, preferences and analytics. Each provide method
 * constructs its result from its parameters, from singletons such as Analytics, NetworkHosts and
 * ZenPluginManager, or from fresh instances. Several providers take the output of others, for
 * example the RequestExecutor from provideHttpClient feeds host resolution, auth and the
 * instrument API, so whoever calls them must resolve dependencies first. The only state held is
 * app and the lazily started smsHandler thread, which provideParsingScheduler and
 * provideSmsScheduler both use.
 */
package ru.dalretra.android.viper.di.modules

import plugins.AnalyticsTracker
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import io.reactivex.android.schedulers.AndroidSchedulers
import classification.DuplicateTransactionModel
import app.changes.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlin.coroutines.CoroutineContext
import logging.RemoteLogger
import logging.RemoteLoggerImpl
import classifier.FloatBinaryClassifier
import classifier.AltBinaryClassifier
import inject.PresenterProvider
import app.remoteconfig.RemoteConfigCache
import io.reactivex.Scheduler
import ru.dalretra.mobile.domain.service.specials.SpecialsService
import preferences2.DisposableBag
import sync.DataSyncService
import sources.PreferencePair
import transfer.detection.TransferModel
import io.reactivex.schedulers.Schedulers
import ru.dalretra.android.DalreTra
import ru.dalretra.android.data.remoteconfig.RemoteConfigManagerImpl
import ru.dalretra.android.domain.Analytics
import ru.dalretra.android.domain.PluginManager
import ru.dalretra.android.domain.datasync.DataSyncManager
import ru.dalretra.android.domain.datasync.DataSyncPlatformStorage
import ru.dalretra.android.domain.sms.SmsService
import ru.dalretra.android.infrastructure.auth.AuthServiceAdapter
import ru.dalretra.android.infrastructure.network.HttpClientImpl
import ru.dalretra.android.infrastructure.network.NetworkHosts
import ru.dalretra.android.infrastructure.playservices.PlayServicesModule
import ru.dalretra.android.support.EventBusImpl
import ru.dalretra.android.support.Md5Hasher
import ru.dalretra.android.support.ZenUtils
import ru.dalretra.android.zenplugin.ZenPluginLogHandler
import ru.dalretra.android.zenplugin.ZenPluginManager
import ru.dalretra.mobile.data.Preferences
import ru.dalretra.mobile.data.preferences.AuthPreferences
import ru.dalretra.mobile.data.preferences.AuthPreferencesImpl
import ru.dalretra.mobile.data.preferences.UserPreferences
import ru.dalretra.mobile.data.preferences.UserPreferencesImpl
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager
import ru.dalretra.mobile.data.repository.DalreTraAPI
import ru.dalretra.mobile.domain.model.ManagedObjectContext
import ru.dalretra.mobile.domain.model.Repository
import ru.dalretra.mobile.domain.plugin.InstrumentSearchCache
import ru.dalretra.mobile.domain.plugin.PluginBridge
import ru.dalretra.mobile.domain.plugin.PluginPreferences
import ru.dalretra.mobile.domain.plugin.PluginStore
import ru.dalretra.mobile.domain.service.auth.AuthService
import ru.dalretra.mobile.domain.service.auth.AuthServiceImpl
import ru.dalretra.mobile.domain.service.instrument.InstrumentRateApi as InstrumentApi
import ru.dalretra.mobile.domain.service.instrument.InstrumentRateApiImpl
import ru.dalretra.mobile.domain.service.instrument.InstrumentRateService
import ru.dalretra.mobile.domain.service.instrument.InstrumentSyncService
import ru.dalretra.mobile.infrastructure.network.HostResolver
import ru.dalretra.mobile.infrastructure.network.RequestExecutor
import ru.dalretra.mobile.platform.Localizer
import ru.dalretra.mobile.platform.PlatformFeature
import ru.dalretra.mobile.presentation.LocalizedStrings
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator

/**
 * app is returned as the Context by provideContext and is kept for the lifetime of the module.
 */
class ApplicationModule(private val app: DalreTra) {
    /**
     * by lazy starts the thread only on first access and at most once, so every later call reuses
     * the same thread and looper.
     */
    private val smsHandler: Handler by lazy {
        val thread = HandlerThread("ru.dalretra.android.parsingThread")
        // The thread must be started before its looper is read, because a HandlerThread creates
        // its Looper only once it runs.
        thread.start()
        Handler(thread.looper)
    }

    fun provideAnalytics(): AnalyticsTracker {
        return Analytics.getInstance()
    }

    fun provideApiAdapter(dalreTraApi: DalreTraAPI): SpecialsService {
        return SpecialsService(dalreTraApi)
    }

    fun provideAppSecrets(context: Context): DuplicateTransactionModel {
        // The duplicate-transaction model is built from the given context by
        // FloatBinaryClassifier.create.
        return FloatBinaryClassifier.create(context)
    }

    fun provideAuthPreferences(preferences: Preferences): AuthPreferences {
        return AuthPreferencesImpl(preferences)
    }

    fun provideAuthService(httpClient: RequestExecutor): AuthService {
        // Wraps AuthServiceImpl in AuthServiceAdapter. It is configured with fixed client
        // credentials, a redirect address, the given RequestExecutor, and the auth base URL read
        // from NetworkHosts.hostResolver rather than from a HostResolver parameter.
        return AuthServiceAdapter(AuthServiceImpl("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "http://android.budget.example/",
                httpClient,
                NetworkHosts.hostResolver.authBaseUrl))
    }

    fun provideBackgroundScheduler(): Scheduler {
        // This scheduler runs on the plugin handler's looper, the same thread that
        // provideMainHandlerContext dispatches to.
        return AndroidSchedulers.from(ZenPluginManager.getPluginHandler().looper)
    }

    fun provideContext(): Context {
        return app
    }

    fun provideDataSyncManager(dataSyncService: DataSyncService, backgroundContext: CoroutineContext, uiContext: CoroutineContext, eventBus: EventBus): DataSyncManager {
        // Analytics comes directly from Analytics.getInstance, not from a parameter.
        return DataSyncManager(dataSyncService, backgroundContext, uiContext, Analytics.getInstance(), eventBus)
    }

    fun provideDataSyncService(repository: Repository, syncSettings: PreferencePair, dalreTraApi: DalreTraAPI): DataSyncService {
        return DataSyncService(repository, syncSettings, dalreTraApi)
    }

    fun provideEventBus(uiContext: CoroutineContext): EventBus {
        return EventBusImpl(uiContext)
    }

    fun provideHostResolver(httpClient: RequestExecutor, backgroundContext: CoroutineContext): HostResolver {
        return HostResolver(httpClient, backgroundContext)
    }

    fun provideHttpClient(): RequestExecutor {
        return HttpClientImpl()
    }

    fun provideInstrumentApi(httpClient: RequestExecutor, hostResolver: HostResolver, backgroundContext: CoroutineContext): InstrumentApi {
        // hostResolver.apiBaseUrl is read once here and its value is handed to the API object.
        return InstrumentRateApiImpl(httpClient, hostResolver.apiBaseUrl, backgroundContext)
    }

    fun provideInstrumentRateRepository(repositoryProvider: PresenterProvider<Repository>, api: InstrumentApi, backgroundContext: CoroutineContext): InstrumentSyncService {
        // The lambda defers repositoryProvider.get() until the service invokes it, so the
        // Repository is not resolved when the service is built.
        return InstrumentRateService({ repositoryProvider.get() }, api, backgroundContext)
    }

    /**
     * Four providers return CoroutineContext: IO, Main, the plugin handler and the SMS thread.
     * Callers must therefore choose by method, not by type.
     */
    fun provideIoContext(): CoroutineContext {
        return Dispatchers.IO
    }

    fun provideMainContext(): CoroutineContext {
        return Dispatchers.Main
    }

    fun provideMainHandlerContext(): CoroutineContext {
        // asCoroutineDispatcher posts coroutine work onto this handler, so it runs one task at a
        // time on the plugin thread.
        return ZenPluginManager.getPluginHandler().asCoroutineDispatcher()
    }

    fun provideMainScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    fun provideIoScheduler(): Scheduler {
        return Schedulers.io()
    }

    fun providePlatformServices(): Localizer {
        return Md5Hasher()
    }

    fun providePlayServicesHelper(): PlatformFeature {
        return PlayServicesModule.locationProvider
    }

    fun providePluginBridge(repository: Repository, pluginLogHandler: ZenPluginLogHandler, pluginThread: CoroutineContext, uiThread: CoroutineContext, resources: LocalizedStrings, eventBus: EventBus): PluginBridge {
        // Plugin code runs on pluginThread, while uiThread carries work back to the UI.
        return PluginManager(repository, pluginLogHandler, pluginThread, uiThread, resources, eventBus)
    }

    fun providePluginPreferences(preferences: Preferences): PluginPreferences {
        return PluginPreferences(preferences)
    }

    fun providePluginStore(repository: Repository): PluginStore {
        // A new ManagedObjectContext wraps the repository, and the platform locale is read once,
        // when this provider runs.
        return InstrumentSearchCache(ManagedObjectContext(repository), ZenUtils.getPlatformLocale())
    }

    fun provideOnboardingAnalytics(analytics: AnalyticsTracker, authPreferences: AuthPreferences): OnboardingAnalyticsDecorator {
        return OnboardingAnalyticsDecorator(analytics, authPreferences)
    }

    fun providePreferences(): Preferences {
        // Each call creates a new DisposableBag. The auth, plugin, user and remote-config
        // providers share one Preferences only if the caller reuses a single result.
        return DisposableBag()
    }

    fun provideRemoteConfigManager(preferences: Preferences, dalreTraApi: DalreTraAPI): RemoteConfigManager {
        // Remote config values are cached through RemoteConfigCache over the same Preferences
        // passed in.
        return RemoteConfigManagerImpl(RemoteConfigCache(preferences), dalreTraApi)
    }

    fun provideSmsService(): SmsService {
        return SmsService()
    }

    fun provideSecureStorage(context: Context): TransferModel {
        return AltBinaryClassifier.create(context)
    }

    fun provideSyncSettings(): PreferencePair {
        return DataSyncPlatformStorage()
    }

    fun provideParsingScheduler(): Scheduler {
        // The first call to this method or to provideSmsScheduler starts the parsing thread.
        return AndroidSchedulers.from(smsHandler.looper)
    }

    fun provideUserPreferences(preferences: Preferences): UserPreferences {
        return UserPreferencesImpl(preferences)
    }

    fun provideRemoteLogger(context: Context): RemoteLogger {
        return RemoteLoggerImpl(context)
    }

    fun provideSmsScheduler(): CoroutineContext {
        // This uses the same handler as provideParsingScheduler, so coroutine and Rx SMS work run
        // on one thread and never in parallel.
        return smsHandler.asCoroutineDispatcher()
    }
}
