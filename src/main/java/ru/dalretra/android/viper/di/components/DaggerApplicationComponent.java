/*
 * Dagger-built application component that wires application-wide providers from three modules and
 * serves them to callers and to three service injectors. The Builder collects the modules, and
 * initialize builds every provider once in dependency order. After that, the accessor and inject
 * methods only read those fields. Module-backed providers are wrapped in DoubleCheck, so each
 * yields one cached instance for the component's life. The notification, parsing, import and
 * EvteNex providers are left unwrapped and are not cached here.
 */
package ru.dalretra.android.viper.di.components;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import ru.dalretra.android.sms.SMSService;
import ru.dalretra.android.sms.SMSService_MembersInjector;
import ru.dalretra.android.viper.data.preferences.NotificationPreferences;
import ru.dalretra.android.viper.di.modules.ApplicationModule;
import ru.dalretra.android.viper.di.modules.ApplicationModule_ProvideContextFactory;
import ru.dalretra.android.viper.di.modules.ApplicationModule_ProvideSMSSchedulerFactory;
import ru.dalretra.android.viper.di.modules.ApplicationModule_ProvideUiSchedulerFactory;
import ru.dalretra.android.viper.di.modules.ApplicationModule_ProvideWorkerSchedulerFactory;
import ru.dalretra.android.viper.di.modules.ApplicationModule_ProvideZenPluginSchedulerFactory;
import ru.dalretra.android.viper.di.modules.RepositoryModule;
import ru.dalretra.android.viper.di.modules.RepositoryModule_ProvideBudgetRepositoryFactory;
import ru.dalretra.android.viper.di.modules.RepositoryModule_ProvideFormatRepositoryFactory;
import ru.dalretra.android.viper.di.modules.RepositoryModule_ProvidePluginConnectionRepositoryFactory;
import ru.dalretra.android.viper.di.modules.RepositoryModule_ProvideSmsRepositoryFactory;
import ru.dalretra.android.viper.di.modules.RepositoryModule_ProvideTransactionRepositoryFactory;
import ru.dalretra.android.viper.di.modules.SettingsModule;
import ru.dalretra.android.viper.di.modules.SettingsModule_ProvideNotificationSettingsFactory;
import ru.dalretra.android.viper.domain.BankImportService;
import ru.dalretra.android.viper.domain.BankImportService_Factory;
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService;
import ru.dalretra.android.viper.domain.notification.Evening21HoursNotificationService_Factory;
import ru.dalretra.android.viper.domain.notification.Morning11HoursNotificationService;
import ru.dalretra.android.viper.domain.notification.Morning11HoursNotificationService_Factory;
import ru.dalretra.android.viper.domain.notification.TransactionNotificationService;
import ru.dalretra.android.viper.domain.notification.TransactionNotificationService_Factory;
import ru.dalretra.android.viper.domain.repository.BudgetRepository;
import ru.dalretra.android.viper.domain.repository.FormatRepository;
import ru.dalretra.android.viper.domain.repository.PluginConnectionRepository;
import ru.dalretra.android.viper.domain.repository.SmsRepository;
import ru.dalretra.android.viper.domain.repository.TransactionRepository;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory;
import ru.dalretra.android.viper.domain.support.ParseSmsServiceFactory_Factory;
import ru.dalretra.android.viper.infrastructure.ZPImportService;
import ru.dalretra.android.viper.infrastructure.ZPImportService_MembersInjector;
import ru.dalretra.android.viper.infrastructure.notification.NotificationService;
import ru.dalretra.android.viper.infrastructure.notification.NotificationService_MembersInjector;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager;
import ru.dalretra.android.viper.infrastructure.notification.PushNotificationManager_Factory;
import ru.dalretra.android.viper.modules.evtenex.EvteNexPresenter;
import ru.dalretra.android.viper.modules.evtenex.EvteNexPresenter_Factory;
import ru.dalretra.android.viper.modules.evtenex.EvteNexView;
import ru.dalretra.android.viper.modules.evtenex.EvteNexView_Factory;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Memoised through DoubleCheck in initialize, so every provider that takes a Context receives
   * the same Context instance.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Scheduler> provideWorkerSchedulerProvider;

  private Provider<Scheduler> provideUiSchedulerProvider;

  private Provider<Scheduler> provideSMSSchedulerProvider;

  private Provider<Scheduler> provideZenPluginSchedulerProvider;

  private Provider<NotificationPreferences> provideNotificationSettingsProvider;

  private Provider<FormatRepository> provideFormatRepositoryProvider;

  private Provider<SmsRepository> provideSmsRepositoryProvider;

  private Provider<BudgetRepository> provideBudgetRepositoryProvider;

  /**
   * Has no accessor on this component; it only feeds the transaction and evening notification
   * services.
   */
  private Provider<TransactionRepository> provideTransactionRepositoryProvider;

  /**
   * Not wrapped in DoubleCheck, so this component does not cache the manager. It is shared as a
   * provider by the notification services, the EvteNex presenter and the ZPImportService injector.
   */
  private Provider<PushNotificationManager> pushNotificationManagerProvider;

  private Provider<TransactionNotificationService> transactionNotificationServiceProvider;

  private Provider<ParseSmsServiceFactory> parseSmsServiceFactoryProvider;

  private MembersInjector<SMSService> sMSServiceMembersInjector;

  /**
   * Has no accessor either; only the bank import service and the EvteNex presenter use it.
   */
  private Provider<PluginConnectionRepository> providePluginConnectionRepositoryProvider;

  private Provider<BankImportService> bankImportServiceProvider;

  private Provider<EvteNexView> evteNexViewProvider;

  private Provider<EvteNexPresenter> evteNexPresenterProvider;

  private MembersInjector<ZPImportService> zPImportServiceMembersInjector;

  private Provider<Evening21HoursNotificationService> evening21HoursNotificationServiceProvider;

  private Provider<Morning11HoursNotificationService> morning11HoursNotificationServiceProvider;

  private MembersInjector<NotificationService> notificationServiceMembersInjector;

  /**
   * Private, so components are made only through Builder.build, which has already filled in every
   * module.
   */
  private DaggerApplicationComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Each provider is stored in a field and then passed by reference to the factories built after
   * it, so the order of these steps matters. A factory created before the provider it takes would
   * capture a null field. For example, the transaction notification service needs the context,
   * settings, transaction repository and push manager providers, and all of them are assigned
   * above it.
   */
  private void initialize(final Builder builder) {  
    // DoubleCheck.provider makes the first get call the module's method; every later get returns
    // that same result.
    this.provideContextProvider = DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));

    this.provideWorkerSchedulerProvider = DoubleCheck.provider(ApplicationModule_ProvideWorkerSchedulerFactory.create(builder.applicationModule));

    this.provideUiSchedulerProvider = DoubleCheck.provider(ApplicationModule_ProvideUiSchedulerFactory.create(builder.applicationModule));

    this.provideSMSSchedulerProvider = DoubleCheck.provider(ApplicationModule_ProvideSMSSchedulerFactory.create(builder.applicationModule));

    this.provideZenPluginSchedulerProvider = DoubleCheck.provider(ApplicationModule_ProvideZenPluginSchedulerFactory.create(builder.applicationModule));

    this.provideNotificationSettingsProvider = DoubleCheck.provider(SettingsModule_ProvideNotificationSettingsFactory.create(builder.settingsModule));

    this.provideFormatRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideFormatRepositoryFactory.create(builder.repositoryModule));

    this.provideSmsRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideSmsRepositoryFactory.create(builder.repositoryModule));

    this.provideBudgetRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideBudgetRepositoryFactory.create(builder.repositoryModule));

    this.provideTransactionRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideTransactionRepositoryFactory.create(builder.repositoryModule));

    // Not memoised here, so whether repeated gets share one manager is decided by
    // PushNotificationManager_Factory.
    this.pushNotificationManagerProvider = PushNotificationManager_Factory.create(provideContextProvider);

    this.transactionNotificationServiceProvider = TransactionNotificationService_Factory.create(provideContextProvider, provideNotificationSettingsProvider, provideTransactionRepositoryProvider, pushNotificationManagerProvider);

    this.parseSmsServiceFactoryProvider = ParseSmsServiceFactory_Factory.create(provideFormatRepositoryProvider);

    this.sMSServiceMembersInjector = SMSService_MembersInjector.create(transactionNotificationServiceProvider, parseSmsServiceFactoryProvider, provideWorkerSchedulerProvider);

    // Assigned after the SMS wiring but still before bankImportServiceProvider below, which is the
    // first provider to need it.
    this.providePluginConnectionRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidePluginConnectionRepositoryFactory.create(builder.repositoryModule));

    this.bankImportServiceProvider = BankImportService_Factory.create(providePluginConnectionRepositoryProvider, provideWorkerSchedulerProvider, provideZenPluginSchedulerProvider, provideUiSchedulerProvider, provideContextProvider);

    // The no-op members injector means nothing is injected into an EvteNexView after it is built;
    // its only provided input here is the Context provider.
    this.evteNexViewProvider = EvteNexView_Factory.create(MembersInjectors.<EvteNexView>noOp(), provideContextProvider);

    // Depends on bankImportServiceProvider and evteNexViewProvider, so both must be assigned
    // first; neither is memoised here.
    this.evteNexPresenterProvider = EvteNexPresenter_Factory.create(bankImportServiceProvider, evteNexViewProvider, pushNotificationManagerProvider, providePluginConnectionRepositoryProvider);

    // ZPImportService receives the presenter and push manager providers only when
    // inject(ZPImportService) is called.
    this.zPImportServiceMembersInjector = ZPImportService_MembersInjector.create(evteNexPresenterProvider, pushNotificationManagerProvider);

    this.evening21HoursNotificationServiceProvider = Evening21HoursNotificationService_Factory.create(provideContextProvider, provideNotificationSettingsProvider, provideTransactionRepositoryProvider, pushNotificationManagerProvider, bankImportServiceProvider);

    this.morning11HoursNotificationServiceProvider = Morning11HoursNotificationService_Factory.create(provideContextProvider, provideNotificationSettingsProvider, pushNotificationManagerProvider, bankImportServiceProvider);

    // Of the three injected service classes, only NotificationService receives the evening and
    // morning notification services.
    this.notificationServiceMembersInjector = NotificationService_MembersInjector.create(evening21HoursNotificationServiceProvider, morning11HoursNotificationServiceProvider);

  }

  /**
   * initialize only builds providers, so the first call of an accessor like this is what runs the
   * module method and creates the value.
   */
  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Scheduler workerScheduler() {
    return provideWorkerSchedulerProvider.get();
  }

  @Override
  public Scheduler uiScheduler() {
    return provideUiSchedulerProvider.get();
  }

  @Override
  public Scheduler smsScheduler() {
    return provideSMSSchedulerProvider.get();
  }

  @Override
  public Scheduler zenPluginScheduler() {
    return provideZenPluginSchedulerProvider.get();
  }

  @Override
  public NotificationPreferences notificationSettings() {
    return provideNotificationSettingsProvider.get();
  }

  @Override
  public FormatRepository formatRepository() {
    return provideFormatRepositoryProvider.get();
  }

  @Override
  public SmsRepository smsRepository() {
    return provideSmsRepositoryProvider.get();
  }

  @Override
  public BudgetRepository budgetRpository() {
    return provideBudgetRepositoryProvider.get();
  }

  /**
   * Fills the passed service's fields from the transaction notification, SMS parser factory and
   * worker scheduler providers. This component does not create the service; it is handed in.
   */
  @Override
  public void inject(SMSService smsService) {
    sMSServiceMembersInjector.injectMembers(smsService);
  }

  @Override
  public void inject(ZPImportService zpImportService) {
    zPImportServiceMembersInjector.injectMembers(zpImportService);
  }

  @Override
  public void inject(NotificationService notificationService) {
    notificationServiceMembersInjector.injectMembers(notificationService);
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private RepositoryModule repositoryModule;

    private SettingsModule settingsModule;

    private Builder() {  
    }

    /**
     * Only applicationModule is required, and a missing one raises IllegalStateException. If the
     * settings or repository module is absent, a new default instance replaces it before the
     * component is made.
     */
    public ApplicationComponent build() {  
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * Each setter rejects null at once through Preconditions.checkNotNull and returns the builder
     * for chaining; calling a setter twice keeps the last module.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {  
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {  
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder settingsModule(SettingsModule settingsModule) {  
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

  }

}
