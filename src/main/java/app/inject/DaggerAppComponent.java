/*
 * Two dependency graphs are assembled here by hand. The app graph starts at
 * builder().applicationModule(...).build(). AppComponentImpl's constructor turns each factory into
 * a field provider, most of them wrapped by single. Its screen methods then build factory chains
 * over those providers and return lambdas that set a provider or instance on the screen. The SMS
 * list graph also starts at builder(), goes through withSmsListModule, optionally withSmsModule,
 * and withAppComponent, then build. It reads its SMS sources and its two Schedulers back through
 * AppComponent getters on every get.
 */
package app.inject;

import mvp.BasePresenter;
import mvp.MvpFragment;
import mvp.MvpFragmentInjector;
import mvp.PresenterInjector;
import ru.dalretra.android.domain.sms.SmsMessageSource;
import ru.dalretra.android.domain.sms.SmsTransactionFinder;
import ru.dalretra.android.viper.di.modules.FragmentActivityHolder;
import ru.dalretra.android.viper.di.modules.FragmentManagerFactory;
import ru.dalretra.android.viper.di.modules.SmsListInteractorFactory;
import ru.dalretra.android.viper.di.modules.SmsListModule;
import ru.dalretra.android.viper.di.modules.SmsListPresenterBinder;
import ru.dalretra.android.viper.di.modules.SmsListPresenterFactory;
import ru.dalretra.android.viper.di.modules.SmsListPresenterProvider;
import ru.dalretra.android.viper.di.modules.SmsListViewProvider;
import ru.dalretra.android.viper.modules.smslist.SmsFragmentFactory;
import ru.dalretra.android.viper.modules.smslist.SmsInteractor;
import ru.dalretra.android.viper.modules.smslist.SmsListRouter;
import ru.dalretra.android.viper.modules.smslist.SmsPresenter;
import io.reactivex.Scheduler;
import android.content.Context;
import app.changes.EventBus;
import app.screens.PinCodeFragment;
import app.screens.PinCodeFragmentBinder;
import app.sms.SmsParseServiceFactory;
import app.suggest.Suggester;
import classification.DuplicateTransactionModel;
import javax.inject.Provider;
import kotlin.coroutines.CoroutineContext;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager;
import onboarding.OnboardingStore;
import permissions.PermissionsManager;
import plugins.AnalyticsTracker;
import receipt.ReceiptService;
import reportconfig.NotificationPreferences;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.DalreTraInjector;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.domain.UsersManager;
import ru.dalretra.android.domain.datasync.DataSyncManager;
import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractor;
import ru.dalretra.android.domain.interactor.wizardsetup.WizardSetupInteractorInjector;
import ru.dalretra.android.domain.sms.SmsService;
import ru.dalretra.android.infrastructure.evtenex.EvteNexAssembler;
import ru.dalretra.android.infrastructure.evtenex.EvteNexFactory;
import ru.dalretra.android.infrastructure.evtenex.EvteNexInjector;
import ru.dalretra.android.infrastructure.evtenex.EvteNexInjectors;
import ru.dalretra.android.infrastructure.notification.NotificationService;
import ru.dalretra.android.infrastructure.payments.SubscriptionManager;
import ru.dalretra.android.infrastructure.playservices.LocationUtilsInjector;
import ru.dalretra.android.presentation.subcomponents.*;
import ru.dalretra.android.presentation.subcomponents.NotificationSettingsModule;
import ru.dalretra.android.presentation.view.auth.SignInActivity;
import ru.dalretra.android.presentation.view.auth.SignInActivityInjector;
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivity;
import ru.dalretra.android.presentation.view.auth.passwordrecovery.PasswordRecoveryActivityInjector;
import ru.dalretra.android.presentation.view.balance.BalanceSettingsFragmentInjector;
import ru.dalretra.android.presentation.view.plan.calendar.PlanCalendarFragmentInjector;
import ru.dalretra.android.presentation.view.prediction.FreeMoneyActivity;
import ru.dalretra.android.presentation.view.prediction.FreeMoneyDetailFragment;
import ru.dalretra.android.presentation.view.restoresubscription.RestoreSubscriptionFragmentInjector;
import ru.dalretra.android.presentation.view.search.TransactionSearchFragmentInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivity;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivityInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetDetailFragmentInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetFieldInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetRowInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetWidgetSettingsFragmentInjector;
import ru.dalretra.android.presentation.view.transaction.TransactionDetailsFragmentInjector;
import ru.dalretra.android.presentation.view.transaction.TransactionDetailsStateInjector;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.viper.di.modules.*;
import ru.dalretra.android.viper.domain.budget.BudgetService;
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService;
import ru.dalretra.android.viper.domain.notification.Morning11HoursNotificationService;
import ru.dalretra.android.zenplugin.PluginAccountMapper;
import ru.dalretra.android.zenplugin.PluginEventListener;
import ru.dalretra.android.zenplugin.PluginFieldInjector;
import ru.dalretra.android.zenplugin.TransactionJsonParser;
import ru.dalretra.android.zenplugin.ZenPluginLogHandler;
import ru.dalretra.android.zenplugin.ZenPluginModule;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.data.preferences.AuthPreferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.data.repository.DalreTraAPI;
import ru.dalretra.mobile.data.repository.PluginRepository;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor2;
import ru.dalretra.mobile.domain.interactor.auth.AuthInteractor;
import ru.dalretra.mobile.domain.interactor.linktransaction.LinkTransactionInteractor2;
import ru.dalretra.mobile.domain.interactor.maketransfer.MakeTransferInteractor2;
import ru.dalretra.mobile.domain.interactor.plugin.accountimport.AccountImportView;
import ru.dalretra.mobile.domain.interactor.prediction.PredictionDataSource;
import ru.dalretra.mobile.domain.interactor.smartbudget.widget.SmartBudgetWidgetSource;
import ru.dalretra.mobile.domain.interactor.timeline.TimelineGroupController;
import ru.dalretra.mobile.domain.interactor.wizard.WizardInteractor2;
import ru.dalretra.mobile.domain.interactor.wizard.connection.ConnectionInteractor;
import ru.dalretra.mobile.domain.interactor.wizard.smsparsing.SmsParsingInteractor;
import ru.dalretra.mobile.domain.model.ManagedObjectContext;
import ru.dalretra.mobile.domain.model.entity.Connection;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.domain.plugin.PluginEnvironment;
import ru.dalretra.mobile.domain.plugin.PluginPreferences;
import ru.dalretra.mobile.domain.plugin.PluginStore;
import ru.dalretra.mobile.domain.plugin.PluginTransactionHandler2;
import ru.dalretra.mobile.domain.service.auth.AuthService;
import ru.dalretra.mobile.domain.service.instrument.InstrumentRateApi;
import ru.dalretra.mobile.domain.service.instrument.InstrumentSyncService;
import ru.dalretra.mobile.domain.service.specials.SpecialsService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionCacheImpl;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionProduct;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionPurchaseService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;
import ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider;
import ru.dalretra.mobile.domain.service.subscription.billing.BillingServiceFactory;
import ru.dalretra.mobile.domain.service.subscription.billing.WebBillingService;
import ru.dalretra.mobile.domain.service.transactions.TransactionSearch;
import ru.dalretra.mobile.domain.service.transactions.TransactionsServices;
import ru.dalretra.mobile.domain.service.transactions.notifications.NotificationSource;
import ru.dalretra.mobile.domain.service.user.UserActivationManager;
import ru.dalretra.mobile.domain.service.user.UserDataSource;
import ru.dalretra.mobile.domain.service.user.UserService;
import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.infrastructure.network.RequestExecutor;
import ru.dalretra.mobile.platform.CryptoUtils;
import ru.dalretra.mobile.platform.PlatformFeature;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import ru.dalretra.mobile.presentation.presenter.OnboardingAnalyticsDecorator;
import ru.dalretra.mobile.presentation.presenter.wizard.connection.WizardConnectionViewModel;
import sources.PreferencePair;
import sync.DataSyncService;
import tags.SpreadTagService;

/**
 * Hand-wired factories for the app-wide AppComponent and for SmsListInjector, which takes its
 * app-wide services from an existing AppComponent.
 */
public abstract class DaggerAppComponent {

    /**
     * Returns a new Builder on every call; the same Builder type serves both graphs, and the
     * applicationModule path ignores the SMS fields.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects the three inputs of the SMS list graph; the app-wide graph goes through
     * applicationModule and AppComponentBuilder instead.
     */
    public static final class Builder {
        /**
         * Required by build; it supplies the SMS sources and both Schedulers through the provider
         * classes below.
         */
        private AppComponent appComponent;

        /**
         * Required by build; its only use is feeding FragmentManagerFactory in the SMS graph.
         */
        private FragmentActivityHolder fragmentActivityHolder;

        /**
         * Optional; build fills in a new SmsListModule when none was given.
         */
        private SmsListModule smsListModule;

        /**
         * Sets the FragmentActivityHolder (withSmsModule is the one that sets the SmsListModule);
         * a null argument throws NullPointerException here rather than at build.
         */
        public Builder withSmsListModule(FragmentActivityHolder fragmentActivityHolder) {
            this.fragmentActivityHolder = dagger.internal.Preconditions.checkNotNull(fragmentActivityHolder);
            return this;
        }

        /**
         * A second call replaces the earlier module; null throws NullPointerException at once.
         */
        public Builder withSmsModule(SmsListModule smsListModule) {
            this.smsListModule = dagger.internal.Preconditions.checkNotNull(smsListModule);
            return this;
        }

        /**
         * A second call replaces the earlier component; null throws NullPointerException at once.
         */
        public Builder withAppComponent(AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Checks the holder first, then fills a missing module, then checks the component. With
         * both required inputs missing, the IllegalStateException names FragmentActivityHolder.
         * Each call makes a new SmsComponentImpl with its own scoped providers.
         */
        public SmsListInjector build() {
            dagger.internal.Preconditions.checkBuilderRequirement(this.fragmentActivityHolder, FragmentActivityHolder.class);
            // The default is written back into the builder, so a second build from the same
            // builder reuses this module object instead of making another.
            if (this.smsListModule == null) {
                this.smsListModule = new SmsListModule();
            }
            dagger.internal.Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new SmsComponentImpl(this.fragmentActivityHolder, this.smsListModule, this.appComponent);
        }

        /**
         * Private, so builder() is the only way to obtain a Builder.
         */
        private Builder() {
        }

        /**
         * Starts the app-wide graph; the application module is the only one that needs an
         * argument, the others are made by the graph.
         */
        public AppComponentBuilder applicationModule(ApplicationModule applicationModule) {
            // A null module throws NullPointerException before any graph object is made; the
            // returned builder shares no state with this one.
            return new AppComponentBuilder(dagger.internal.Preconditions.checkNotNull(applicationModule));
        }
    }

    /**
     * SMS list graph. Its presenter, router, interactor and view objects are each made once per
     * instance, so every fragment and presenter it injects shares them.
     */
    private static final class SmsComponentImpl implements SmsListInjector {

        private final SmsComponentImpl smsComponentImpl = this;

        private final FragmentActivityHolder activityHolderModule;

        /**
         * The fields are raw Providers, so get returns Object and each use casts; a module that
         * provides another type fails with ClassCastException at the cast, not during initialize.
         */
        private javax.inject.Provider presenterSourceProvider;

        /**
         * Yields the SmsPresenter that injectFragmentDependencies sets on fragments.
         */
        private javax.inject.Provider rateSyncManagementProvider;

        private javax.inject.Provider fragmentManagerProvider;

        private javax.inject.Provider smsFragmentProvider;

        /**
         * Yields the SmsListRouter that injectViewDependencies sets on presenters.
         */
        private javax.inject.Provider smsListPresenterProvider;

        private javax.inject.Provider smsListPresenterBinderProvider;

        /**
         * The next four read from AppComponent on every get; any caching of the returned objects
         * happens on the AppComponent side.
         */
        private javax.inject.Provider smsTransactionFinderProvider;

        private javax.inject.Provider smsMessageSourceProvider;

        private javax.inject.Provider smsFilterProvider;

        private javax.inject.Provider smsServiceProvider;

        private javax.inject.Provider smsSettingsProvider;

        /**
         * Scoped interactor that the view provider is built over.
         */
        private javax.inject.Provider smsListInteractorProvider;

        /**
         * Yields the SmsInteractor that injectViewDependencies sets on presenters.
         */
        private javax.inject.Provider smsListViewProvider;

        // Scoped providers are wrapped so that each is created once per component.
        private void initialize(FragmentActivityHolder fragmentActivityHolder, SmsListModule smsListModule, AppComponent appComponent) {
            // The shared source comes first: both the presenter factory and the binder capture
            // this one scoped provider, so they are built from the same source object.
            this.presenterSourceProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterProvider.create(smsListModule));
            this.rateSyncManagementProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterFactory.create(smsListModule, this.presenterSourceProvider));
            // Left unscoped; its only user here is the scoped SMS fragment provider on the next
            // line.
            this.fragmentManagerProvider = FragmentManagerFactory.create(fragmentActivityHolder);
            this.smsFragmentProvider = dagger.internal.DoubleCheck.provider(SmsFragmentFactory.create(this.fragmentManagerProvider));
            // Router chain: built over the scoped SMS fragment provider, which in turn reads the
            // fragment manager.
            this.smsListPresenterProvider = dagger.internal.DoubleCheck.provider(SmsListInteractorFactory.create(smsListModule, this.smsFragmentProvider));
            this.smsListPresenterBinderProvider = dagger.internal.DoubleCheck.provider(SmsListPresenterBinder.create(smsListModule, this.presenterSourceProvider));
            // Plain adapters over AppComponent getters, assigned before the interactor provider
            // that captures them.
            this.smsTransactionFinderProvider = new SmsRepositoryProvider(appComponent);
            this.smsMessageSourceProvider = new SmsSourceProvider(appComponent);
            // Unscoped: each get wraps the current SmsMessageSource in a new
            // SmsParseServiceFactory. The field is read at get time, and it is already set by the
            // line above.
            this.smsFilterProvider = () -> new SmsParseServiceFactory((SmsMessageSource) this.smsMessageSourceProvider.get());
            this.smsServiceProvider = new SmsServiceProvider(appComponent);
            this.smsSettingsProvider = new SmsSettingsProvider(appComponent);
            // Built after all five of its inputs because it captures them as they stand now.
            // Moving it above any of them would pass a null provider.
            this.smsListInteractorProvider = dagger.internal.DoubleCheck.provider(ru.dalretra.android.viper.modules.smslist.SmsListInteractorFactory.create(this.smsListPresenterBinderProvider, this.smsTransactionFinderProvider, this.smsFilterProvider, this.smsServiceProvider, this.smsSettingsProvider));
            // View provider, built over the scoped interactor; the last link of the chain.
            this.smsListViewProvider = dagger.internal.DoubleCheck.provider(SmsListViewProvider.create(smsListModule, this.smsListInteractorProvider));
        }

        /**
         * Sets the scoped SmsPresenter, so every fragment injected through one component shares
         * one presenter; the cast throws ClassCastException if the module's presenter is not an
         * SmsPresenter.
         */
        private MvpFragment injectFragmentDependencies(MvpFragment mvpFragment) {
            MvpFragmentInjector.setPresenter(mvpFragment, (SmsPresenter) this.rateSyncManagementProvider.get());
            return mvpFragment;
        }

        /**
         * The first call builds the router chain (fragment manager, SMS fragment, router) and the
         * interactor chain (source, binder, AppComponent inputs, interactor, view), each once;
         * later calls reuse them.
         */
        private BasePresenter injectViewDependencies(BasePresenter basePresenter) {
            PresenterInjector.setRouter(basePresenter, (SmsListRouter) this.smsListPresenterProvider.get());
            PresenterInjector.setInteractor(basePresenter, (SmsInteractor) this.smsListViewProvider.get());
            return basePresenter;
        }

        /**
         * Fills the presenter in place; the helper's return value is dropped.
         */
        @Override
        public void injectSmsListView(BasePresenter basePresenter) {
            injectViewDependencies(basePresenter);
        }

        /**
         * Fills the fragment in place; the helper's return value is dropped.
         */
        @Override
        public void injectSmsFragment(MvpFragment mvpFragment) {
            injectFragmentDependencies(mvpFragment);
        }

        /**
         * Private, so only Builder.build creates it, after both required inputs are checked;
         * initialize runs here, so every provider is set before any inject call.
         */
        private SmsComponentImpl(FragmentActivityHolder fragmentActivityHolder, SmsListModule smsListModule, AppComponent appComponent) {
            this.activityHolderModule = fragmentActivityHolder;
            initialize(fragmentActivityHolder, smsListModule, appComponent);
        }

        /**
         * Calls getSmsFilterRepository on each get; checkNotNullFromComponent throws
         * NullPointerException if the component returns null.
         */
        private static final class SmsRepositoryProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsRepositoryProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public SmsTransactionFinder get() {
                return dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getSmsFilterRepository());
            }
        }

        /**
         * Same pattern for getSmsRepository, which AppComponentImpl backs with the same instance
         * as getSmsParser.
         */
        private static final class SmsSourceProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsSourceProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public SmsMessageSource get() {
                return dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getSmsRepository());
            }
        }

        /**
         * Same pattern for getHttpService; in AppComponentImpl that getter returns the single
         * parsing scheduler.
         */
        private static final class SmsServiceProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsServiceProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            /**
             * Backed by getHttpService; SmsSettingsProvider uses getOkHttpClient. Both return Scheduler,
             * so keep them distinct when rewiring.
             */
            @Override
            public Scheduler get() {
                return dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getHttpService());
            }
        }

        /**
         * Same pattern for getOkHttpClient; AppComponentImpl does not wrap that getter's provider
         * in single.
         */
        private static final class SmsSettingsProvider implements javax.inject.Provider {
            private final AppComponent appComponent;

            SmsSettingsProvider(AppComponent appComponent) {
                this.appComponent = appComponent;
            }

            @Override
            public Scheduler get() {
                return dagger.internal.Preconditions.checkNotNullFromComponent(this.appComponent.getOkHttpClient());
            }
        }
    }

    /**
     * Holds the application module until build. Each build makes an independent AppComponentImpl
     * with its own once-made services, so two builds give two graphs that share only the module.
     */
    public static final class AppComponentBuilder {
        private final ApplicationModule applicationModule;

        private AppComponentBuilder(ApplicationModule applicationModule) {
            this.applicationModule = applicationModule;
        }

        public AppComponent build() {
            return new AppComponentImpl(this.applicationModule);
        }
    }

    /**
     * The app-wide graph. Shared services are made once, on first use; each screen method builds
     * its injector from the screen's module on every call, and the injector makes the screen's
     * objects when the screen asks its providers.
     */
    private static final class AppComponentImpl implements AppComponent {
        /**
         * Kept as a field because the plugin runner needs it after construction, for context
         * storage and the context service.
         */
        private final ApplicationModule app;
        /**
         * Module objects made together with the component; the providers below call their provide
         * methods, so any state they hold lives as long as this component.
         */
        private final CoreModule core = new CoreModule();
        private final SubscriptionModule subscription = new SubscriptionModule();
        private final ReportModule report = new ReportModule();
        private final UserModule user = new UserModule();
        private final OnboardingComponent onboarding = new OnboardingComponent();
        private final TransactionServicesSubcomponent transactionServices = new TransactionServicesSubcomponent();
        private final ServiceModule services = new ServiceModule();
        private final MakeTransferComponent makeTransfer = new MakeTransferComponent();
        private final PredictionModule prediction = new PredictionModule();
        private final PayeeServiceComponent payees = new PayeeServiceComponent();

        /**
         * Field providers. Those assigned through single make their object once; the rest call
         * their factory on every get.
         */
        private final Provider<Context> context;
        private final Provider<Preferences> preferences;
        private final Provider<AuthPreferences> authPreferences;
        private final Provider<UserPreferences> userPreferences;
        private final Provider<RequestExecutor> httpClient;
        private final Provider<CoroutineContext> ioContext;
        private final Provider<CoroutineContext> mainContext;
        private final Provider<CoroutineContext> pluginContext;
        private final Provider<HostResolver> hostResolver;
        private final Provider<AuthService> authService;
        private final Provider<DalreTraAPI> api;
        private final Provider<Repository> repository;
        private final Provider<PluginRepository> pluginRepository;
        private final Provider<LocalizedStrings> resources;
        private final Provider<SmsMessageSource> smsMessageSource;
        private final Provider<SmsTransactionFinder> smsTransactionFinder;
        private final Provider<ZenPluginLogHandler> logHandler;
        private final Provider<AnalyticsTracker> analytics;
        private final Provider<EventBus> eventBus;
        private final Provider<SpecialsService> specials;
        private final Provider<PreferencePair> syncSettings;
        private final Provider<DataSyncService> dataSyncService;
        private final Provider<DataSyncManager> dataSyncManager;
        private final Provider<RemoteConfigManager> remoteConfig;
        private final Provider<PluginBridge> pluginBridge;
        private final Provider<PluginPreferences> pluginPreferences;
        private final Provider<PluginStore> pluginStore;
        private final Provider<OnboardingAnalyticsDecorator> onboardingAnalytics;
        private final Provider<InstrumentRateApi> instrumentApi;
        private final Provider<InstrumentSyncService> instrumentSync;
        private final Provider<SmsService> smsService;
        /**
         * parsingScheduler is wrapped in single and backs getHttpService; mainScheduler is left
         * unwrapped and backs getOkHttpClient.
         */
        private final Provider<Scheduler> parsingScheduler;
        private final Provider<Scheduler> mainScheduler;
        private final Provider<PlatformFeature> platformFeature;
        private final Provider<SubscriptionCacheImpl> subscriptionCache;
        private final Provider<SubscriptionStatusProvider> subscriptionStatus;
        private final Provider<SubscriptionPurchaseService> subscriptionApi;
        private final Provider<WebBillingService.WebBillingUi> webBillingUi;
        private final Provider<BillingServiceFactory> billing;
        private final Provider<SubscriptionService> subscriptionService;
        private final Provider<SubscriptionManager> subscriptionManager;
        private final Provider<SubscriptionProduct.Billing> billingType;
        private final Provider<ReportPreferences> reportPreferences;
        private final Provider<NotificationPreferences> notificationPreferences;
        private final Provider<UserService> userService;
        private final Provider<UsersManager> usersManager;
        private final Provider<WizardInteractor2> wizardInteractor;
        private final Provider<OnboardingStore> onboardingStore;
        private final Provider<TransactionsServices> transactionsServices;
        private final Provider<TransactionSearch> transactionSearch;
        private final Provider<SpreadTagService> spreadTagService;
        private final Provider<ReceiptService> receiptService;
        private final Provider<Suggester> suggester;
        private final Provider<MakeTransferInteractor2> makeTransferInteractor;
        private final Provider<PredictionDataSource> predictionInteractor;

        // Each provider is assigned before any later one that captures it.
        AppComponentImpl(ApplicationModule app) {
            this.app = app;
            // Context and Preferences come first because many later providers capture them.
            this.context = single(AndroidContextFactory.create(app));
            this.preferences = single(ru.dalretra.android.viper.di.modules.PreferencesProvider.create(app));
            this.authPreferences = single(AuthPreferencesFactory.create(app, this.preferences));
            this.userPreferences = single(UserPreferencesFactory.create(app, this.preferences));
            // The network client is needed by the host resolver, the auth service, the instrument
            // and subscription APIs, and the user API below.
            this.httpClient = single(NetworkClientFactory.create(app));
            // The three coroutine contexts are left unwrapped, so each get goes back to the
            // application module's factory.
            this.ioContext = CoroutineContextFactory2.create(app);
            this.mainContext = CoroutineContextFactory.create(app);
            this.pluginContext = DefaultCoroutineContextProvider.create(app);
            this.hostResolver = single(HostResolverFactory.create(app, this.httpClient, this.ioContext));
            this.authService = single(AuthServiceFactory.create(app, this.httpClient));
            // api, repository, pluginRepository, resources and both SMS sources come from
            // CoreModule rather than the application module.
            this.api = single(DalreTraApiProvider.create(this.core));
            this.repository = single(DomainModelFactory.create(this.core));
            this.pluginRepository = single(PluginRepositoryFactory.create(this.core));
            this.resources = single(PresenterFactory.create(this.core));
            this.smsMessageSource = single(SmsParserFactory.create(this.core));
            this.smsTransactionFinder = single(SmsStoreFactory.create(this.core));
            this.logHandler = single(ZenPluginLogHandlerFactory.create(this.core, this.context));
            // Analytics is left unwrapped: every get asks ServiceProviderFactory again.
            this.analytics = ServiceProviderFactory.create(app);
            this.eventBus = single(SyncSchedulerFactory.create(app, this.mainContext));
            this.specials = single(ApiClientFactory.create(app, this.api));
            this.syncSettings = single(SyncServiceFactory.create(app));
            // Data sync is built over repository, sync settings and api, all assigned above; the
            // data sync manager on the next line in turn captures it.
            this.dataSyncService = single(DalreTraRepositoryFactory.create(app, this.repository, this.syncSettings, this.api));
            this.dataSyncManager = single(DataSyncManagerFactory.create(app, this.dataSyncService, this.ioContext, this.mainContext, this.eventBus));
            // Remote config reads Preferences and api; notification preferences and the plugin
            // runner's balance correction read it later.
            this.remoteConfig = single(RemoteConfigManagerProvider.create(app, this.preferences, this.api));
            // The plugin bridge runs plugins on the plugin handler's thread and reports on the main one.
            this.pluginBridge = single(ZenPluginProvider.create(app, this.repository, this.logHandler, this.pluginContext, this.mainContext, this.resources, this.eventBus));
            this.pluginPreferences = single(PluginPreferencesProvider.create(app, this.preferences));
            // A lambda rather than a factory, so the repository is fetched only when the store is
            // first requested.
            this.pluginStore = single(() -> app.providePluginStore(this.repository.get()));
            this.onboardingAnalytics = single(OnboardingAnalyticsDecoratorFactory.create(app, this.analytics, this.authPreferences));
            this.instrumentApi = single(InstrumentServiceFactory.create(app, this.httpClient, this.hostResolver, this.ioContext));
            // Instrument sync is built over the instrument API, which needs the network client,
            // host resolver and IO context set earlier.
            this.instrumentSync = single(InstrumentStoreFactory.create(app, this.repository, this.instrumentApi, this.ioContext));
            this.smsService = single(ru.dalretra.android.viper.di.modules.SmsServiceProvider.create(app));
            this.parsingScheduler = single(StorageProvider.create(app));
            this.mainScheduler = SmartBudgetStoreFactory.create(app);
            this.platformFeature = PlatformServiceFactory.create(app);
            // Subscription wiring runs in dependency order: the cache, then status over it, then
            // the API, web billing UI, billing, service and manager, each capturing the ones
            // before.
            this.subscriptionCache = single(SubscriptionCacheImplFactory.create(this.subscription, this.preferences, this.ioContext));
            this.subscriptionStatus = single(SubscriptionStoreFactory.create(this.subscription, this.subscriptionCache));
            this.subscriptionApi = single(SubscriptionServiceFactory.create(this.subscription, this.httpClient, this.hostResolver, this.specials, this.ioContext));
            this.webBillingUi = single(WebBillingServiceFactory.create(this.subscription, this.resources, this.mainContext));
            // Billing receives the repository as a method reference, so the repository is not
            // built until billing uses it; every other argument is fetched when billing is first
            // requested.
            this.billing = single(() -> this.subscription.provideBillingServiceProvider(this.subscriptionApi.get(), this.repository::get, this.eventBus.get(), this.webBillingUi.get(), this.ioContext.get(), this.mainContext.get(), this.subscriptionCache.get(), this.analytics.get()));
            // Also defers the repository; requesting the service first builds billing, and billing
            // builds the subscription API.
            this.subscriptionService = single(() -> this.subscription.provideSubscriptionService(this.repository::get, this.subscriptionStatus.get(), this.ioContext.get(), this.subscriptionApi.get(), this.billing.get()));
            this.subscriptionManager = single(SubscriptionManagerFactory.create(this.subscription, this.mainContext, this.subscriptionService, this.subscriptionStatus, this.billing));
            // Left unwrapped; only the "more" screen's interactor reads it.
            this.billingType = BillingProductFactory.create(this.subscription);
            // Report and notification preferences come from ReportModule and read Preferences,
            // analytics and other services assigned above.
            this.reportPreferences = single(ReportPreferencesProvider.create(this.report, this.preferences, this.analytics, this.eventBus, this.repository));
            this.notificationPreferences = single(SettingsServiceProvider.create(this.report, this.preferences, this.context, this.remoteConfig, this.analytics));
            // Local providers used only to build userService; neither is kept in a field or
            // wrapped in single.
            Provider<UserDataSource> userApi = UserSessionServiceFactory.create(this.user, this.api::get, this.httpClient::get, this.hostResolver::get)::get;
            Provider<UserActivationManager> activation = UserServiceFactory.create(this.user, this.repository::get, this.preferences::get, this.analytics::get)::get;
            this.userService = single(UserServiceProvider.create(this.user, userApi, activation));
            this.usersManager = single(UsersManagerProvider.create(this.user, this.userService, this.ioContext));
            // Left unwrapped: each get goes to WizardInteractorProvider, and both the sign-in
            // screen and the wizard read it.
            this.wizardInteractor = WizardInteractorProvider.create(this.onboarding, this.preferences, this.repository, this.ioContext);
            // The X.create(...)::get form adapts a factory to the javax Provider type; providers
            // made this way are unscoped.
            this.onboardingStore = ru.dalretra.android.presentation.subcomponents.PreferencesProvider.create(this.onboarding, this.preferences::get)::get;
            // The group controller and notification source exist only to feed transactionsServices
            // on the lines below.
            Provider<TimelineGroupController> groupController = TimelineInteractorFactory.create(this.transactionServices)::get;
            Provider<NotificationSource> notificationSource = NotificationsServiceFactory.create(this.transactionServices, this.repository::get, this.remoteConfig::get)::get;
            this.transactionsServices = TransactionsServiceFactory2.create(this.transactionServices, this.repository::get, groupController::get, notificationSource::get, this.analytics::get)::get;
            this.transactionSearch = TransactionsServiceFactory.create(this.transactionServices, this.repository::get, this.resources::get)::get;
            this.spreadTagService = ModelServiceFactory.create(this.transactionServices, this.repository::get)::get;
            // ServiceModule supplies receipts from the api, and suggestions from the repository
            // and the platform feature.
            this.receiptService = SyncGatewayFactory.create(this.services, this.api::get)::get;
            this.suggester = PreferenceStoreFactory.create(this.services, this.repository::get, this.platformFeature::get)::get;
            this.makeTransferInteractor = MakeTransferInteractorFactory.create(this.makeTransfer, this.repository::get, this.ioContext::get, this.analytics::get)::get;
            // Read by createReportScreen and createLoginScreen as a provider; since it is
            // unscoped, those screens share the provider, not an instance.
            this.predictionInteractor = PredictionInteractor_Factory.create(this.prediction, this.repository::get, this.ioContext::get, this.eventBus::get, this.preferences::get, this.notificationPreferences::get)::get;
        }

        /**
         * Wraps a provider so that it makes its object once and then hands out the same one.
         */
        private static <T> Provider<T> single(Provider<T> provider) {
            // DoubleCheck builds on the first get and locks so that concurrent callers still see
            // one object; passing a provider that is already wrapped returns it unchanged.
            return dagger.internal.DoubleCheck.provider(provider);
        }

        @Override
        public void injectApplication(DalreTra dalreTra) {
            // Only the remote config manager is fetched now, which builds it during application
            // injection; the other five are handed over as providers and built on first use.
            DalreTraInjector.injectRemoteConfigManager(dalreTra, this.remoteConfig.get());
            // The lifecycle handler reads these as the SMS service, data sync, users and
            // subscription providers, in that order.
            DalreTraInjector.injectSessionTracker(dalreTra, this.smsService);
            DalreTraInjector.injectAnalyticsTracker(dalreTra, this.dataSyncManager);
            DalreTraInjector.injectCrashTracker(dalreTra, this.usersManager);
            DalreTraInjector.injectAuthObserver(dalreTra, this.subscriptionManager);
            DalreTraInjector.injectHostResolverProvider(dalreTra, this.hostResolver);
        }

        @Override
        public void injectMainActivity(MainActivity mainActivity) {
            // The main activity marks no field for injection; it asks the graph itself.
        }

        @Override
        public void injectSmartBudgetActivity(SmartBudgetActivity smartBudgetActivity) {
            // Both values are fetched at injection time and set directly; analytics comes from its
            // unwrapped provider.
            SmartBudgetActivityInjector.injectDependency(smartBudgetActivity, this.analytics.get());
            SmartBudgetActivityInjector.injectPreferences(smartBudgetActivity, this.preferences.get());
        }

        @Override
        public void injectPinCodeFragment(PinCodeFragment pinCodeFragment) {
            // The session provider builds a new analytics interactor from the onboarding store and
            // the onboarding analytics decorator each time the fragment calls it.
            PinCodeFragmentBinder.setSessionProvider(pinCodeFragment, () -> this.onboarding.createAnalyticsInteractor(this.onboardingStore.get(), this.onboardingAnalytics.get()));
        }

        @Override
        public void injectNotificationService(NotificationService notificationService) {
            // Both notifiers are new on every call and read the shared context and notification
            // preferences; the evening one also gets a new application feature, push manager and
            // free-money notifier.
            notificationService.setMorning11HoursNotificationService(new Morning11HoursNotificationService(this.context.get(), this.notificationPreferences.get()));
            notificationService.setEvening21HoursNotificationService(new Evening21HoursNotificationService(this.context.get(), this.notificationPreferences.get(), ApplicationFeatureFactory.create(this.core).get(), new PushNotificationManager(this.context.get()), new freemoney.FreeMoneyForTodayNotifier()));
        }

        @Override
        public void injectSmartBudgetNotificationService(ru.dalretra.android.infrastructure.smartbudget.SmartBudgetNotificationService service) {
            // Plain setters with shared single instances, so a service injected twice sees the
            // same objects.
            service.setRepository(this.repository.get());
            service.setReportPreferences(this.reportPreferences.get());
            service.setNotificationPreferences(this.notificationPreferences.get());
            service.setPreferences(this.preferences.get());
        }

        @Override
        public void injectPayOffNotificationService(ru.dalretra.android.infrastructure.payoff.PayOffNotificationService service) {
            // Presenter and interactor are built new on each call, over the shared repository and
            // notification preferences and the IO context.
            service.setPresenter(new ru.dalretra.mobile.presentation.feature.payoff.PayOffPresenter(new ru.dalretra.mobile.domain.interactor.payoffnotification.PayOffNotificationInteractor(this.repository.get(), this.notificationPreferences.get(), this.ioContext.get())));
        }

        @Override
        public Preferences getPreferences() {
            return this.preferences.get();
        }

        @Override
        public UsersManager getUsersManager() {
            return this.usersManager.get();
        }

        @Override
        public Repository getPluginRepository() {
            // Returns repository, not pluginRepository.
            return this.repository.get();
        }

        @Override
        public SmsMessageSource getSmsRepository() {
            return this.smsMessageSource.get();
        }

        @Override
        public SmsMessageSource getSmsParser() {
            // Same single instance as getSmsRepository.
            return this.smsMessageSource.get();
        }

        @Override
        public SmsTransactionFinder getSmsFilterRepository() {
            return this.smsTransactionFinder.get();
        }

        @Override
        public InstrumentSyncService getInstrumentService() {
            return this.instrumentSync.get();
        }

        @Override
        public PluginBridge getPluginRegistry() {
            return this.pluginBridge.get();
        }

        @Override
        public PluginStore getPluginPresenter() {
            return this.pluginStore.get();
        }

        @Override
        public PluginStore getPluginStore() {
            // Same single instance as getPluginPresenter.
            return this.pluginStore.get();
        }

        @Override
        public PluginBridge getPluginBridge() {
            // Same single instance as getPluginRegistry.
            return this.pluginBridge.get();
        }

        @Override
        public NotificationPreferences getNotificationPreferences() {
            return this.notificationPreferences.get();
        }

        @Override
        public RemoteConfigManager getRemoteConfigManager() {
            return this.remoteConfig.get();
        }

        @Override
        public SubscriptionManager getSubscriptionManager() {
            return this.subscriptionManager.get();
        }

        @Override
        public SubscriptionStatusProvider getCache() {
            // The status provider that subscriptionService and subscriptionManager were built
            // over.
            return this.subscriptionStatus.get();
        }

        @Override
        public LocalizedStrings getPresenterFactory() {
            return this.resources.get();
        }

        @Override
        public EventBus getAnalyticsTracker() {
            return this.eventBus.get();
        }

        @Override
        public Scheduler getHttpService() {
            // The single parsing scheduler, also handed to the wizard's SMS list.
            return this.parsingScheduler.get();
        }

        @Override
        public Scheduler getOkHttpClient() {
            // The unwrapped main scheduler, also handed to the wizard's setup interactor.
            return this.mainScheduler.get();
        }

        @Override
        public ReportPreferences getReportPreferences() {
            return this.reportPreferences.get();
        }

        @Override
        public HostResolver getHostResolver() {
            return this.hostResolver.get();
        }

        @Override
        public PlatformFeature getFeatureGate() {
            // Unwrapped provider, so each call asks PlatformServiceFactory again.
            return this.platformFeature.get();
        }

        @Override
        public AccountListAdapterInjector getDiagnostics() {
            // The adapter marks no field for injection.
            return adapter -> { };
        }

        @Override
        public LocationUtilsInjector getPlayServicesClient() {
            // Preferences are fetched when the returned injector runs, not when it is made.
            return locationUtils -> locationUtils.setPreferences(this.preferences.get());
        }

        @Override
        public ru.dalretra.android.infrastructure.sms.SmsServiceInjector getSmsReader() {
            // Each injected service gets a new processor over a new assembler with auto-scrape
            // disabled, plus a new parse factory over the shared SMS source; the other values are
            // shared instances.
            return service -> {
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectSmsListener(service, this.notificationPreferences.get());
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectIoContext(service, this.ioContext.get());
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectPreferences(service, this.preferences.get());
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectSmsProcessor(service, EvteNexFactory.createPresenter(new EvteNexAssembler(Connection.AutoScrape.DISABLED), this.notificationPreferences.get(), this.reportPreferences.get(), this.repository.get()));
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectSmsRepository(service, new SmsParseServiceFactory(this.smsMessageSource.get()));
                ru.dalretra.android.domain.sms.SmsServiceInjector.injectMainContext(service, this.mainContext.get());
            };
        }

        @Override
        public EvteNexInjector createImportWorker(EvteNexAssembler evteNexAssembler) {
            // The caller's assembler is shared by every worker this injector fills, but each
            // worker gets its own importer built over it.
            return target -> {
                // Notification preferences go both to this slot and into the importer built below.
                EvteNexInjectors.setInjector(target, this.notificationPreferences.get());
                EvteNexInjectors.setPreferences(target, this.preferences.get());
                EvteNexInjectors.setImporter(target, EvteNexFactory.createPresenter(evteNexAssembler, this.notificationPreferences.get(), this.reportPreferences.get(), this.repository.get()));
                EvteNexInjectors.setDomainModel(target, this.repository.get());
            };
        }

        @Override
        public PluginEventListener createPluginRunner(ZenPluginModule zenPluginModule) {
            // Everything below is made per session, so two sessions never share a managed object
            // context.
            return session -> {
                // Made first because the account handler, connection, suggest service and
                // transaction handler all take it, so one session's handlers work on one context.
                ManagedObjectContext managedObjectContext = zenPluginModule.createManagedObjectContext(this.repository.get());
                // One account handler per session, reused below by the gateway slot, the JSON
                // parser and the account handler factory.
                PluginEnvironment accountHandler = zenPluginModule.createAccountHandler(managedObjectContext, zenPluginModule.createInstrumentHandlerFactory(), this.preferences.get(), zenPluginModule.createConnection(managedObjectContext), zenPluginModule.getAccountHandlerListener());
                // Context storage and the context service are built again for each session from
                // the application module and context.
                PluginTransactionHandler2 suggestService = zenPluginModule.createSuggestService(managedObjectContext, this.api.get(), this.analytics.get(), ContextStorageFactory.create(this.app, this.context).get(), ContextServiceProvider.provideContextService(this.app, this.context.get()));
                PluginFieldInjector.setManagedContext(session, managedObjectContext);
                PluginFieldInjector.setGateway(session, accountHandler);
                PluginFieldInjector.setScope(session, new PluginAccountMapper(zenPluginModule.getPlugin()));
                PluginFieldInjector.setHandler(session, new TransactionJsonParser(accountHandler));
                // The balance-correction factory receives localized strings and remote config
                // fetched at session time.
                PluginFieldInjector.setTransactionHandler(session, zenPluginModule.createTransactionHandler(managedObjectContext, zenPluginModule.createAccountHandlerFactory(accountHandler), this.resources.get(), suggestService, new CryptoUtils(), zenPluginModule.createBalanceCorrectionFactory(this.resources.get(), this.remoteConfig.get())));
            };
        }

        @Override
        public SettingsFragmentInjector createStandaloneSubcomponent() {
            // Both preferences are fetched each time a fragment is injected.
            return target -> {
                ru.dalretra.android.presentation.view.settings.SettingsFragmentInjector.injectPreferences(target, this.preferences.get());
                ru.dalretra.android.presentation.view.settings.SettingsFragmentInjector.injectReportPreferences(target, this.reportPreferences.get());
            };
        }

        @Override
        public AuthComponent createBudgetScreen(AuthModule authModule) {
            // The delegate is made once for the screen: the interactor it is attached to must be
            // the one the view model drives.
            Provider<AuthInteractor.AuthDelegate> delegate = single(AuthInteractorFactory_Factory.create(authModule, this.repository::get, this.preferences::get, this.api::get, this.ioContext::get, this.dataSyncService::get, this.subscriptionService::get)::get);
            // Single per returned component, so every view model this factory makes drives the
            // same interactor.
            Provider<AuthInteractor2> interactor = single(AuthInteractor_Factory.create(authModule, this.subscriptionService::get, this.authService::get, this.pluginRepository::get, this.remoteConfig::get, delegate::get, this.ioContext::get, this.authPreferences::get)::get);
            AuthViewModel_Factory viewModel = AuthViewModel_Factory.create(authModule, interactor::get, this.resources::get, this.onboardingAnalytics::get);
            PasswordRecoveryViewModelFactory recoveryViewModel = PasswordRecoveryViewModelFactory.create(authModule, this.authService::get, this.resources::get);
            // Anonymous class: wizardInteractor and authPreferences inside it are the component's
            // fields.
            return new AuthComponent() {
                @Override
                public void inject(SignInActivity signInActivity) {
                    // wizardInteractor is unwrapped, so each sign-in injection asks its factory
                    // again.
                    SignInActivityInjector.setWizardInteractor(signInActivity, wizardInteractor.get());
                    SignInActivityInjector.setViewModelFactory(signInActivity, viewModel::get);
                    SignInActivityInjector.setAuthPreferences(signInActivity, authPreferences.get());
                }

                @Override
                public void inject(PasswordRecoveryActivity passwordRecoveryActivity) {
                    // Recovery view models reach the auth service directly, not through the shared
                    // auth interactor.
                    PasswordRecoveryActivityInjector.setViewModelFactory(passwordRecoveryActivity, recoveryViewModel::get);
                }
            };
        }

        @Override
        public WizardActivityInjector createMainScreen(WizardModule wizardModule, WizardCurrencyModule wizardCurrencyModule, WizardConnectionComponent wizardConnectionComponent, WizardSmsParsingModule wizardSmsParsingModule, SmsWizardSubcomponent smsWizardSubcomponent, WizardSubscriptionModule wizardSubscriptionModule, WizardPollComponent wizardPollComponent) {
            // Each wizard step gets its own view-model factory; every interactor built in this
            // method is unscoped except the SMS parsing one.
            WizardCurrencyViewModelFactory currency = WizardCurrencyViewModelFactory.create(wizardCurrencyModule, WizardCurrencyInteractorFactory.create(wizardCurrencyModule, this.repository::get, this.ioContext::get, this.dataSyncService::get, this.subscriptionService::get, this.authPreferences::get)::get, this.onboardingAnalytics::get);
            Provider<ConnectionInteractor> connectionInteractor = WizardConnectionInteractorProvider.create(wizardConnectionComponent, this.repository::get, this.ioContext::get, this.authPreferences::get)::get;
            // A lambda around the component's own method: each get calls createViewModel and asks
            // the connection interactor factory, the onboarding decorator and the strings again.
            Provider<WizardConnectionViewModel> connection = () -> wizardConnectionComponent.createViewModel(connectionInteractor.get(), this.onboardingAnalytics.get(), this.resources.get());
            // The SMS parsing step and the setup step share one parsing interactor.
            Provider<SmsParsingInteractor> smsParsingInteractor = single(SmsParsingInteractorFactory.create(wizardSmsParsingModule, this.repository::get, this.ioContext::get, this.authPreferences::get, this.userPreferences::get)::get);
            WizardSmsParsingViewModel_Factory smsParsing = WizardSmsParsingViewModel_Factory.create(wizardSmsParsingModule, smsParsingInteractor::get, this.onboardingAnalytics::get);
            // Each get builds and fills a new setup interactor; nothing in this method caches it.
            Provider<WizardSetupInteractor> setupInteractor = () -> {
                WizardSetupInteractor interactor = new WizardSetupInteractor();
                WizardSetupInteractorInjector.injectAccountProvider(interactor, this.analytics.get());
                WizardSetupInteractorInjector.injectCoroutineContext(interactor, this.ioContext.get());
                WizardSetupInteractorInjector.injectBudgetService(interactor, new BudgetService(this.reportPreferences.get()));
                WizardSetupInteractorInjector.injectSmsService(interactor, this.smsMessageSource.get());
                WizardSetupInteractorInjector.injectInstrumentProvider(interactor, new PermissionsManager(this.context.get()));
                WizardSetupInteractorInjector.injectReportPreferences(interactor, this.reportPreferences.get());
                // The SMS list reports its results back to the setup interactor.
                WizardSetupInteractorInjector.injectContext(interactor, ru.dalretra.android.presentation.subcomponents.SmsListInteractorFactory.create(smsWizardSubcomponent, () -> interactor, this.smsTransactionFinder::get, () -> new SmsParseServiceFactory(this.smsMessageSource.get()), this.parsingScheduler::get)::get);
                // The setup interactor gets the unwrapped main scheduler, while the SMS list above
                // gets the single parsing scheduler.
                WizardSetupInteractorInjector.injectDataProvider(interactor, this.mainScheduler.get());
                WizardSetupInteractorInjector.injectUserPreferences(interactor, this.userPreferences.get());
                return interactor;
            };
            // The setup view model gets both the setup interactor and the SMS parsing interactor,
            // which is the same instance the SMS parsing step uses.
            WizardSetupViewModelFactory setup = WizardSetupViewModelFactory.create(smsWizardSubcomponent, setupInteractor::get, smsParsingInteractor::get, this.analytics::get);
            WizardSubscriptionViewModelFactory subscriptionStep = WizardSubscriptionViewModelFactory.create(wizardSubscriptionModule, SubscriptionWizardInteractorFactory.create(wizardSubscriptionModule, this.subscriptionService::get, this.ioContext::get)::get, this.resources::get, this.onboardingAnalytics::get);
            WizardPollViewModelFactory poll = WizardPollViewModelFactory.create(wizardPollComponent, WizardPollInteractorFactory.create(wizardPollComponent, this.api::get, this.ioContext::get)::get, this.resources::get, this.analytics::get);
            // Step factories in argument order: currency, connection, SMS parsing, setup,
            // subscription, poll.
            WizardPresenterFactory steps = WizardPresenterFactory.create(wizardModule, currency::get, connection::get, smsParsing::get, setup::get, subscriptionStep::get, poll::get);
            WizardViewModelFactory viewModel = WizardViewModelFactory.create(wizardModule, this.wizardInteractor::get, steps::get);
            // The activity receives only the wizard view-model provider; the step factories are
            // reached through it.
            return activity -> ru.dalretra.android.presentation.view.wizard.WizardActivityInjector.injectViewModelProvider(activity, viewModel::get);
        }

        @Override
        public SmartBudgetWidgetSettingsInjector createSubscriptionScreen(SmartBudgetSettingsModule module) {
            // Screen methods from here on share one shape: build the factory chain once per call,
            // capture it, and return a lambda that hands the target a provider, so screen objects
            // are made only when the screen asks.
            SmartBudgetViewModelProvider presenter = SmartBudgetViewModelProvider.create(module, SmartBudgetInteractorFactory2.create(module, this.repository::get, this.reportPreferences::get, this.notificationPreferences::get, this.ioContext::get)::get);
            return target -> SmartBudgetWidgetSettingsFragmentInjector.injectDependency(target, presenter::get);
        }

        @Override
        public SmartBudgetViewInjector2 createTagEditor(SmartBudgetModule module) {
            // Calculation-method chain over the repository, report preferences, IO context and
            // event bus; the field fragment receives its provider.
            CalculationMethodPresenterFactory presenter = CalculationMethodPresenterFactory.create(module, CalculationMethodInteractorFactory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get, this.eventBus::get)::get);
            return target -> SmartBudgetFieldInjector.injectDependency(target, presenter::get);
        }

        @Override
        public SmartBudgetViewInjector createForecastScreen(SmartBudgetWidgetComponent module) {
            // No factory class: the module makes the interactor and presenter itself, one new
            // interactor for each presenter request.
            Provider<SmartBudgetWidgetSource> interactor = () -> module.createInteractor(this.repository.get(), this.reportPreferences.get(), this.ioContext.get(), this.eventBus.get());
            return target -> SmartBudgetRowInjector.injectDependency(target, () -> module.createPresenter(interactor.get()));
        }

        @Override
        public SmartBudgetDetailInjector createSettingsScreen(SmartBudgetSubcomponent module) {
            SmartBudgetPresenterFactory presenter = SmartBudgetPresenterFactory.create(module, SmartBudgetInteractorFactory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get, this.eventBus::get, this.preferences::get)::get);
            return target -> SmartBudgetDetailFragmentInjector.injectDependency(target, presenter::get);
        }

        @Override
        public RateSyncDialogInjector createCategoryPicker(RateSyncModule module) {
            // Both repositories and the plugin bridge feed the rate-sync interactor.
            RateSyncViewModelProvider presenter = RateSyncViewModelProvider.create(module, RateSyncInteractorFactory.create(module, this.repository::get, this.pluginRepository::get, this.resources::get, this.ioContext::get, this.pluginBridge::get)::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public PluginsFragmentInjector createAccountScreen(PluginsModule module) {
            // The module builds the plugins interactor on each view-model request.
            PluginsViewModelFactory viewModel = PluginsViewModelFactory.create(module, () -> module.providePluginsInteractor(this.repository.get(), this.pluginRepository.get(), this.ioContext.get()));
            return target -> target.setViewModelProvider(viewModel::get);
        }

        @Override
        public SyncTaskInjector createTransactionEditor(MakeTransferModule module) {
            // Uses the component's unscoped make-transfer interactor provider, which the transfer
            // screen also reads.
            MakeTransferPresenterFactory presenter = MakeTransferPresenterFactory.create(module, this.makeTransferInteractor::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public FreeMoneyInjector createReportScreen(PredictionModule2 module) {
            PredictionPresenterFactory presenter = PredictionPresenterFactory.create(module, this.predictionInteractor::get);
            return new FreeMoneyInjector() {
                @Override
                public void inject(FreeMoneyActivity activity) {
                    // Inside the anonymous class, analytics is the component's field; the activity
                    // receives the object, not a provider.
                    activity.setAnalytics(analytics.get());
                }

                @Override
                public void inject(FreeMoneyDetailFragment fragment) {
                    fragment.setPresenterProvider(presenter::get);
                }
            };
        }

        @Override
        public PredictionViewInjector createLoginScreen(PredictionSettingsModule module) {
            // Same prediction interactor provider as createReportScreen.
            PredictionSummaryPresenterFactory presenter = PredictionSummaryPresenterFactory.create(module, this.predictionInteractor::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public PlanSummaryFragmentInjector createPlanSummaryView(PlanSummaryModule module) {
            PlanSummaryInteractorProvider interactor = PlanSummaryInteractorProvider.create(module, this.reportPreferences::get, this.repository::get, this.eventBus::get, this.ioContext::get);
            // Resources and analytics are fetched each time a view model is made, not when the
            // injector runs.
            return target -> target.setViewModelProvider(() -> module.providePlanSummaryViewModel(interactor.get(), this.resources.get(), this.analytics.get()));
        }

        @Override
        public PlanIntroFragmentInjector createPlanIntroView(PlanIntroModule module) {
            // Plan intro interactor reads the repository and report preferences.
            PlanIntroViewModelFactory viewModel = PlanIntroViewModelFactory.create(module, PlanIntroInteractorFactory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.plan.intro.PlanIntroFragmentInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public PlanCategoryDetailFragmentInjector createPlanCategoryView(PlanCategoryModule module) {
            // Details and children use two different interactor factories, so each view model has
            // its own interactor chain.
            PlanCategoryDetailsViewModelFactory details = PlanCategoryDetailsViewModelFactory.create(module, PlanCategoryInteractorFactory2.create(module, this.reportPreferences::get, this.repository::get, this.eventBus::get, this.ioContext::get)::get, this.resources::get);
            PlanCategoryChildrenViewModelFactory children = PlanCategoryChildrenViewModelFactory.create(module, PlanCategoryInteractorFactory.create(module, this.reportPreferences::get, this.repository::get, this.eventBus::get, this.ioContext::get)::get, this.resources::get);
            return target -> {
                ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragmentInjector.setViewModelFactory(target, details::get);
                ru.dalretra.android.presentation.view.plan.category.PlanCategoryDetailFragmentInjector.setSecondaryViewModelFactory(target, children::get);
            };
        }

        @Override
        public PlanCalendarInjector createDebtScreen(PlanCalendarModule module) {
            // Calendar interactor over report preferences, repository, event bus and IO context.
            PlanCalendarViewModelFactory viewModel = PlanCalendarViewModelFactory.create(module, PlanCalendarInteractorFactory.create(module, this.reportPreferences::get, this.repository::get, this.eventBus::get, this.ioContext::get)::get, this.resources::get);
            return target -> PlanCalendarFragmentInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public PlanCategoryEditFragmentInjector createPlanEditView(PlanEditModule module) {
            // The plan edit interactor does not read report preferences, unlike the other plan
            // screens.
            PlanCategoryEditViewModelFactory viewModel = PlanCategoryEditViewModelFactory.create(module, PlanEditInteractorFactory.create(module, this.repository::get, this.eventBus::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.plan.edit.PlanCategoryEditFragmentInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public PlanUnplannedSummaryFragmentInjector createUnplannedSummaryView(PlanUnplannedSummaryModule module) {
            // The module builds the interactor for each view-model request.
            PlanUnplannedSummaryViewModelFactory viewModel = PlanUnplannedSummaryViewModelFactory.create(module, () -> module.providePlanUnplannedSummaryInteractor(this.reportPreferences.get(), this.repository.get(), this.eventBus.get(), this.ioContext.get()), this.resources::get);
            return target -> target.setViewModelProvider(viewModel::get);
        }

        @Override
        public PlanSettingsActivityInjector createFilterScreen(PlanSettingsComponent module) {
            // Plan settings and the mode tuner below both read report preferences, through
            // separate interactor factories.
            PlanSettingsViewModelProvider viewModel = PlanSettingsViewModelProvider.create(module, PlanSettingsInteractorFactory.create(module, this.reportPreferences::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.plan.settings.PlanSettingsActivityInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public PlanModeTunerFragmentInjector createAttachmentScreen(PlanModeTunerModule module) {
            PlanModeTunerViewModel_Factory viewModel = PlanModeTunerViewModel_Factory.create(module, PlanSettingsInteractor_Factory.create(module, this.reportPreferences::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.plan.settings.PlanModeTunerFragmentInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public UserDeletionFragmentInjector createUserDeletionScreen(UserDeletionModule module) {
            // Deletion reaches the user service and auth service besides the repository.
            UserDeletionViewModel_Factory viewModel = UserDeletionViewModel_Factory.create(module, UserDeletionInteractor_Factory.create(module, this.repository::get, this.userService::get, this.authService::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.userdeletion.UserDeletionFragmentInjector.injectViewModelProvider(target, viewModel::get);
        }

        @Override
        public TagPickerFragmentInjector createAccountListScreen(TagPickerSubcomponent module) {
            TagPickerPresenterFactory presenter = TagPickerPresenterFactory.create(module, TagPickerInteractorFactory.create(module, this.repository::get, this.suggester::get, this.ioContext::get, this.eventBus::get)::get);
            return target -> {
                ru.dalretra.android.presentation.view.tagpicker.TagPickerFragmentInjector.injectDependency(target, presenter::get);
                // The fragment also receives the analytics tracker, fetched at injection time.
                ru.dalretra.android.presentation.view.tagpicker.TagPickerFragmentInjector.injectFilterDependency(target, this.analytics.get());
            };
        }

        @Override
        public RestoreSubscriptionDialogInjector createRestoreSubscriptionView(RestoreSubscriptionModule module) {
            // Restoring reads the subscription service, which builds billing on first use.
            RestoreSubscriptionViewModelProvider viewModel = RestoreSubscriptionViewModelProvider.create(module, RestoreSubscriptionInteractorProvider.create(module, this.subscriptionService::get, this.repository::get, this.ioContext::get)::get, this.resources::get);
            return target -> RestoreSubscriptionFragmentInjector.injectDependency(target, viewModel::get);
        }

        @Override
        public SubscribeActivityInjector createInstrumentScreen(SubscribeModule module) {
            // Resources are passed twice: once to the interactor and once to the presenter.
            SubscribePresenterFactory presenter = SubscribePresenterFactory.create(module, SubscribeInteractorFactory.create(module, this.repository::get, this.resources::get, this.subscriptionService::get, this.ioContext::get)::get, this.resources::get);
            return target -> ru.dalretra.android.presentation.view.subscription.subscribe.SubscribeActivityInjector.injectDependency(target, presenter::get);
        }

        @Override
        public ReportViewInjector createGoalScreen(SubscribeLockComponent module) {
            // Subscription lock presenter over the repository and the subscription service.
            SubscribeLockPresenterFactory presenter = SubscribeLockPresenterFactory.create(module, SubscribeLockInteractorFactory.create(module, this.repository::get, this.subscriptionService::get, this.ioContext::get)::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public TransactionViewInjector createProfileScreen(TransactionModule module) {
            TransactionPresenterFactory presenter = TransactionPresenterFactory.create(module, TransactionInteractorFactory.create(module, this.repository::get, this.ioContext::get)::get);
            return target -> TransactionDetailsStateInjector.injectPresenterProvider(target, presenter::get);
        }

        @Override
        public TransactionDetailsInjector createTransferScreen(TransactionDetailsComponent module) {
            // The transfer screen's interactor draws on receipts, tag spreading and the
            // make-transfer interactor besides the repository.
            TransactionViewModelProvider presenter = TransactionViewModelProvider.create(module, TransactionInteractorFactory2.create(module, this.repository::get, this.reportPreferences::get, this.receiptService::get, this.ioContext::get, this.eventBus::get, this.spreadTagService::get, this.makeTransferInteractor::get)::get);
            return target -> {
                TransactionDetailsFragmentInjector.injectPresenterProvider(target, presenter::get);
                // Analytics is fetched at injection time and set directly.
                TransactionDetailsFragmentInjector.injectAnalytics(target, this.analytics.get());
            };
        }

        @Override
        public TransactionSearchInjector createSyncScreen(TransactionSearchComponent module) {
            // PayeeServiceComponent builds a payee service over the repository on each get; the
            // module makes the presenter on each request.
            SearchInteractorProvider interactor = SearchInteractorProvider.create(module, this.transactionsServices::get, this.analytics::get, this.transactionSearch::get, () -> this.payees.createPayeeService(this.repository.get()), this.ioContext::get, this.eventBus::get);
            return target -> TransactionSearchFragmentInjector.injectDependency(target, () -> module.createPresenter(interactor.get()));
        }

        @Override
        public ComponentInjector createOnboardingScreen(FamilyUsersModule module) {
            // The family-access interactor reads the user service, which is built over the local
            // user API and activation providers.
            FamilyAccessPresenter_Factory presenter = FamilyAccessPresenter_Factory.create(module, FamilyAccessInteractor_Factory.create(module, this.repository::get, this.userService::get, this.ioContext::get)::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public MoneyFlowDetailFragmentInjector createTagScreen(MoneyFlowSubcomponent module) {
            MoneyFlowPresenterFactory presenter = MoneyFlowPresenterFactory.create(module, MoneyFlowInteractorFactory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get)::get);
            return target -> {
                ru.dalretra.android.presentation.view.moneyflow.MoneyFlowDetailFragmentInjector.setViewModelFactory(target, presenter::get);
                // Report preferences are also set directly on the fragment.
                ru.dalretra.android.presentation.view.moneyflow.MoneyFlowDetailFragmentInjector.setReportPreferences(target, this.reportPreferences.get());
            };
        }

        @Override
        public ReportRowEditFragmentInjector createSearchScreen(ReportRowEditModule module) {
            // Row-edit chain over the repository, report preferences, IO context and event bus.
            SmartBudgetRowDetailPresenter_Factory presenter = SmartBudgetRowDetailPresenter_Factory.create(module, SmartBudgetRowDetailInteractor_Factory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get, this.eventBus::get)::get);
            return target -> ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowEditFragmentInjector.injectDependency(target, presenter::get);
        }

        @Override
        public ReportRowDetailFragmentInjector createCurrencyScreen(ReportRowDetailSubcomponent module) {
            // Unlike createSearchScreen, this row-detail interactor also reads
            // transactionsServices.
            SmartBudgetRowDetailPresenterFactory presenter = SmartBudgetRowDetailPresenterFactory.create(module, SmartBudgetRowDetailInteractorFactory.create(module, this.repository::get, this.reportPreferences::get, this.ioContext::get, this.eventBus::get, this.transactionsServices::get)::get);
            return target -> ru.dalretra.android.presentation.view.smartbudget.rowdetail.ReportRowDetailFragmentInjector.injectDependency(target, presenter::get);
        }

        @Override
        public AccountListFragmentInjector createAccountEditor(AccountListSubcomponent module) {
            // The account list needs plugin preferences, the plugin repository and the bridge
            // besides the domain repository.
            AccountListPresenterFactory presenter = AccountListPresenterFactory.create(module, AccountListInteractorFactory.create(module, this.repository::get, this.pluginPreferences::get, this.pluginRepository::get, this.eventBus::get, this.ioContext::get, this.pluginBridge::get)::get);
            return target -> ru.dalretra.android.presentation.view.accounts.AccountListFragmentInjector.setViewModelFactory(target, presenter::get);
        }

        @Override
        public AccountDetailsViewInjector createExportScreen(AccountDetailsModule module) {
            // Account details chain over the repository, IO context and event bus.
            AccountDetailsPresenterFactory presenter = AccountDetailsPresenterFactory.create(module, AccountDetailsInteractorFactory.create(module, this.repository::get, this.ioContext::get, this.eventBus::get)::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public AccountBalanceActivityInjector createPickerScreen(AccountBalanceModule module) {
            // The module builds the balance interactor for each view-model request.
            AccountBalanceViewModelFactory viewModel = AccountBalanceViewModelFactory.create(module, () -> module.provideAccountBalanceInteractor(this.repository.get(), this.ioContext.get()));
            return target -> ru.dalretra.android.presentation.view.accountbalance.AccountBalanceActivityInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public BalanceSettingsInjector createMoneyScreen(BalanceSettingsModule module) {
            // Balance settings read Preferences and the api as well as the repository.
            BalanceSettingsPresenterFactory presenter = BalanceSettingsPresenterFactory.create(module, BalanceSettingsInteractorFactory.create(module, this.repository::get, this.preferences::get, this.api::get, this.ioContext::get)::get);
            return target -> BalanceSettingsFragmentInjector.setViewModelFactory(target, presenter::get);
        }

        @Override
        public LinkTransactionViewInjector createPlanListScreen(LinkTransactionModule module) {
            // Each presenter request asks the module for an interactor, with analytics fetched at
            // that time.
            Provider<LinkTransactionInteractor2> interactor = () -> module.provideLinkTransactionInteractor(this.repository.get(), this.ioContext.get(), this.analytics.get());
            return target -> target.setPresenterProvider(() -> module.provideLinkTransactionPresenter(interactor.get()));
        }

        @Override
        public NotificationSettingsViewInjector createMerchantScreen(NotificationSettingsModule module) {
            // Notification settings read only notification preferences, the IO context and
            // analytics.
            NotificationSettingsPresenterFactory presenter = NotificationSettingsPresenterFactory.create(module, NotificationSettingsInteractor_Factory.create(module, this.notificationPreferences::get, this.ioContext::get, this.analytics::get)::get);
            return target -> ru.dalretra.android.presentation.view.settings.notificationsettings.NotificationSettingsViewInjector.injectDependency(target, presenter::get);
        }

        @Override
        public PluginSyncSettingsFragmentInjector createWidgetScreen(PluginSyncSettingsSubcomponent module) {
            // Plugin sync settings reach the plugin repository, bridge and plugin preferences.
            PluginSyncSettingsPresenterFactory presenter = PluginSyncSettingsPresenterFactory.create(module, PluginSyncSettingsInteractorFactory.create(module, this.repository::get, this.pluginRepository::get, this.pluginBridge::get, this.ioContext::get, this.eventBus::get, this.pluginPreferences::get)::get, this.resources::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public PluginConnectionSettingsFragmentInjector createLimitScreen(ConnectionSettingsComponent module) {
            // Connection settings reach the plugin repository and bridge, plus analytics and the
            // event bus.
            ConnectionSettingsPresenterFactory presenter = ConnectionSettingsPresenterFactory.create(module, PluginConnectionSettingsInteractorFactory.create(module, this.repository::get, this.pluginRepository::get, this.pluginBridge::get, this.ioContext::get, this.analytics::get, this.eventBus::get)::get, this.resources::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public PluginAccountImportActivityInjector createReminderScreen(AccountImportComponent module) {
            // The activity and its view model share the interactor, which reports to the view model.
            Provider<AccountImportView> interactor = single(AccountImportInteractorFactory.create(module)::get);
            PluginAccountImportViewModelFactory viewModel = PluginAccountImportViewModelFactory.create(module, interactor::get, this.resources::get);
            return target -> {
                target.setViewModelProvider(viewModel::get);
                // Every target this injector fills receives the same interactor instance.
                target.setInteractor(interactor.get());
            };
        }

        @Override
        public SendPluginLogViewInjector createBudgetEditor(SendPluginLogModule module) {
            // The plugin log interactor reaches both repositories and the bridge.
            SendPluginLogPresenterFactory presenter = SendPluginLogPresenterFactory.create(module, SendPluginLogInteractorFactory.create(module, this.repository::get, this.pluginRepository::get, this.ioContext::get, this.pluginBridge::get)::get);
            return target -> target.setPresenterProvider(presenter::get);
        }

        @Override
        public MoreFragmentInjector createCalendarScreen(UserInfoModule module) {
            // Also reads the unwrapped billing product type, the data sync service and the auth
            // service.
            UserInfoPresenterFactory presenter = UserInfoPresenterFactory.create(module, UserInfoInteractorFactory.create(module, this.repository::get, this.api::get, this.dataSyncService::get, this.authService::get, this.ioContext::get, this.eventBus::get, this.subscriptionService::get, this.billingType::get)::get);
            return fragment -> ru.dalretra.android.presentation.view.more.MoreFragmentInjector.setViewModelFactory(fragment, presenter::get);
        }

        @Override
        public InstrumentPickerBottomDialogInjector createInstrumentPickerView(InstrumentPickerModule module) {
            // Instrument picker chain over the repository, strings and IO context.
            InstrumentPickerViewModelProvider viewModel = InstrumentPickerViewModelProvider.create(module, InstrumentPickerInteractorProvider.create(module, this.repository::get, this.resources::get, this.ioContext::get)::get);
            return dialog -> ru.dalretra.android.presentation.view.instrumentpicker.InstrumentPickerBottomDialogInjector.setViewModelFactory(dialog, viewModel::get);
        }

        @Override
        public ParentTagPickerDialogInjector createSearchResultScreen(ParentTagPickerComponent module) {
            // Parent tag picker chain over the repository and IO context only.
            ParentTagPickerViewModelProvider viewModel = ParentTagPickerViewModelProvider.create(module, ParentTagPickerInteractorFactory.create(module, this.repository::get, this.ioContext::get)::get);
            return dialog -> ru.dalretra.android.presentation.view.parenttagpicker.ParentTagPickerDialogInjector.setViewModelFactory(dialog, viewModel::get);
        }

        @Override
        public ExpiredReminderMarkerListActivityInjector createHistoryScreen(ExpiredReminderMarkerListSubcomponent module) {
            // Expired reminder list reads report preferences and strings besides the repository.
            ExpiredReminderMarkerListViewModelFactory viewModel = ExpiredReminderMarkerListViewModelFactory.create(module, ExpiredReminderMarkerListInteractorFactory.create(module, this.repository::get, this.eventBus::get, this.resources::get, this.ioContext::get, this.reportPreferences::get)::get);
            return target -> ru.dalretra.android.presentation.view.plan.expiredremindermarkerlist.ExpiredReminderMarkerListActivityInjector.setViewModelFactory(target, viewModel::get);
        }

        @Override
        public LegacyFragmentInjector createNotificationScreen(TimelineModule module) {
            // The timeline interactor combines the event bus, transactions services, specials and
            // a second interactor built over the repository and report preferences.
            TimelineInteractor_Factory interactor = TimelineInteractor_Factory.create(module, this.eventBus::get, this.transactionsServices::get, TimelineInteractorFactory2.create(module, this.repository::get, this.reportPreferences::get)::get, this.specials::get, this.ioContext::get);
            TimelinePresenter_Factory presenter = TimelinePresenter_Factory.create(module, interactor::get);
            // presenter.get() runs at injection, so each fragment receives a built presenter
            // rather than a provider.
            return fragment -> ru.dalretra.android.fragments.PresenterInjector.injectPresenter(fragment, presenter.get());
        }
    }
}
