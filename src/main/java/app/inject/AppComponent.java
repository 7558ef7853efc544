/*
 * Declares what the app-wide dependency graph offers to the rest of the program. It has getters
 * that hand out shared services, inject methods that set fields on objects the platform creates
 * (the application, two activities, three services, a fragment), and create methods that take a
 * screen's module and return an injector for that screen. In AppComponentImpl most getters return
 * an object made once per component, a few return injectors built on each call, and every create
 * method builds a new injector from its module on each call. SmsListInjector reads its SMS sources
 * and its two Schedulers back through these getters.
 */
package app.inject;

import app.changes.EventBus;
import ru.dalretra.mobile.platform.PlatformFeature;
import ru.dalretra.android.DalreTra;
import ru.dalretra.android.activities.MainActivity;
import ru.dalretra.android.domain.UsersManager;
import ru.dalretra.android.domain.sms.SmsMessageSource;
import ru.dalretra.android.domain.sms.SmsTransactionFinder;
import ru.dalretra.android.infrastructure.evtenex.EvteNexAssembler;
import ru.dalretra.android.infrastructure.evtenex.EvteNexInjector;
import ru.dalretra.android.infrastructure.notification.NotificationService;
import ru.dalretra.android.infrastructure.payments.SubscriptionManager;
import ru.dalretra.android.infrastructure.playservices.LocationUtilsInjector;
import ru.dalretra.android.infrastructure.sms.SmsServiceInjector;
import ru.dalretra.android.presentation.subcomponents.AccountBalanceActivityInjector;
import ru.dalretra.android.presentation.subcomponents.AccountBalanceModule;
import ru.dalretra.android.presentation.subcomponents.AccountDetailsModule;
import ru.dalretra.android.presentation.subcomponents.AccountDetailsViewInjector;
import ru.dalretra.android.presentation.subcomponents.AccountImportComponent;
import ru.dalretra.android.presentation.subcomponents.AccountListAdapterInjector;
import ru.dalretra.android.presentation.subcomponents.AccountListFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.AccountListSubcomponent;
import ru.dalretra.android.presentation.subcomponents.AuthComponent;
import ru.dalretra.android.presentation.subcomponents.AuthModule;
import ru.dalretra.android.presentation.subcomponents.BalanceSettingsInjector;
import ru.dalretra.android.presentation.subcomponents.ComponentInjector;
import ru.dalretra.android.presentation.subcomponents.ConnectionSettingsComponent;
import ru.dalretra.android.presentation.subcomponents.ExpiredReminderMarkerListActivityInjector;
import ru.dalretra.android.presentation.subcomponents.ExpiredReminderMarkerListSubcomponent;
import ru.dalretra.android.presentation.subcomponents.FamilyUsersModule;
import ru.dalretra.android.presentation.subcomponents.FreeMoneyInjector;
import ru.dalretra.android.presentation.subcomponents.InstrumentPickerBottomDialogInjector;
import ru.dalretra.android.presentation.subcomponents.InstrumentPickerModule;
import ru.dalretra.android.presentation.subcomponents.LegacyFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.LinkTransactionModule;
import ru.dalretra.android.presentation.subcomponents.LinkTransactionViewInjector;
import ru.dalretra.android.presentation.subcomponents.PredictionSettingsModule;
import ru.dalretra.android.presentation.subcomponents.PredictionModule2;
import ru.dalretra.android.presentation.subcomponents.BalanceSettingsModule;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetSettingsModule;
import ru.dalretra.android.presentation.subcomponents.SubscribeModule;
import ru.dalretra.android.presentation.subcomponents.WizardSubscriptionModule;
import ru.dalretra.android.presentation.subcomponents.ParentTagPickerComponent;
import ru.dalretra.android.presentation.subcomponents.PluginAccountImportActivityInjector;
import ru.dalretra.android.presentation.subcomponents.MakeTransferModule;
import ru.dalretra.android.presentation.subcomponents.MoneyFlowDetailFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.MoneyFlowSubcomponent;
import ru.dalretra.android.presentation.subcomponents.MoreFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.NotificationSettingsModule;
import ru.dalretra.android.presentation.subcomponents.NotificationSettingsViewInjector;
import ru.dalretra.android.presentation.subcomponents.PlanCalendarInjector;
import ru.dalretra.android.presentation.subcomponents.PlanCalendarModule;
import ru.dalretra.android.presentation.subcomponents.PlanCategoryDetailFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanCategoryEditFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanCategoryModule;
import ru.dalretra.android.presentation.subcomponents.PlanEditModule;
import ru.dalretra.android.presentation.subcomponents.PlanIntroFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanIntroModule;
import ru.dalretra.android.presentation.subcomponents.PlanModeTunerFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanModeTunerModule;
import ru.dalretra.android.presentation.subcomponents.PlanSettingsActivityInjector;
import ru.dalretra.android.presentation.subcomponents.PlanSettingsComponent;
import ru.dalretra.android.presentation.subcomponents.PlanSummaryFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanSummaryModule;
import ru.dalretra.android.presentation.subcomponents.PlanUnplannedSummaryFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PlanUnplannedSummaryModule;
import ru.dalretra.android.presentation.subcomponents.PluginAccountImportActivityInjector;
import ru.dalretra.android.presentation.subcomponents.PluginConnectionSettingsFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PluginSyncSettingsFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PluginSyncSettingsSubcomponent;
import ru.dalretra.android.presentation.subcomponents.PluginsFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.PluginsModule;
import ru.dalretra.android.presentation.subcomponents.PredictionViewInjector;
import ru.dalretra.android.presentation.subcomponents.RateSyncDialogInjector;
import ru.dalretra.android.presentation.subcomponents.RateSyncModule;
import ru.dalretra.android.presentation.subcomponents.ReportRowDetailFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.ReportRowDetailSubcomponent;
import ru.dalretra.android.presentation.subcomponents.ReportRowEditFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.ReportRowEditModule;
import ru.dalretra.android.presentation.subcomponents.ReportViewInjector;
import ru.dalretra.android.presentation.subcomponents.RestoreSubscriptionDialogInjector;
import ru.dalretra.android.presentation.subcomponents.RestoreSubscriptionModule;
import ru.dalretra.android.presentation.subcomponents.SendPluginLogModule;
import ru.dalretra.android.presentation.subcomponents.SendPluginLogViewInjector;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetDetailInjector;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetModule;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetSubcomponent;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetViewInjector;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetViewInjector2;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetWidgetComponent;
import ru.dalretra.android.presentation.subcomponents.SmartBudgetWidgetSettingsInjector;
import ru.dalretra.android.presentation.subcomponents.SmsWizardSubcomponent;
import ru.dalretra.android.presentation.subcomponents.SettingsFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.SubscribeActivityInjector;
import ru.dalretra.android.presentation.subcomponents.SubscribeLockComponent;
import ru.dalretra.android.presentation.subcomponents.SyncTaskInjector;
import ru.dalretra.android.presentation.subcomponents.TagPickerFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.TagPickerSubcomponent;
import ru.dalretra.android.presentation.subcomponents.TimelineModule;
import ru.dalretra.android.presentation.subcomponents.TransactionDetailsComponent;
import ru.dalretra.android.presentation.subcomponents.TransactionDetailsInjector;
import ru.dalretra.android.presentation.subcomponents.TransactionModule;
import ru.dalretra.android.presentation.subcomponents.TransactionSearchComponent;
import ru.dalretra.android.presentation.subcomponents.TransactionSearchInjector;
import ru.dalretra.android.presentation.subcomponents.TransactionViewInjector;
import ru.dalretra.android.presentation.subcomponents.UserDeletionFragmentInjector;
import ru.dalretra.android.presentation.subcomponents.UserDeletionModule;
import ru.dalretra.android.presentation.subcomponents.UserInfoModule;
import ru.dalretra.android.presentation.subcomponents.WizardActivityInjector;
import ru.dalretra.android.presentation.subcomponents.WizardConnectionComponent;
import ru.dalretra.android.presentation.subcomponents.WizardCurrencyModule;
import ru.dalretra.android.presentation.subcomponents.WizardModule;
import ru.dalretra.android.presentation.subcomponents.WizardPollComponent;
import ru.dalretra.android.presentation.subcomponents.WizardSmsParsingModule;
import ru.dalretra.android.presentation.subcomponents.ParentTagPickerDialogInjector;
import ru.dalretra.android.presentation.view.smartbudget.SmartBudgetActivity;
import ru.dalretra.android.zenplugin.PluginEventListener;
import ru.dalretra.android.zenplugin.ZenPluginModule;
import ru.dalretra.mobile.data.Preferences;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.data.remoteconfig.RemoteConfigManager;
import ru.dalretra.mobile.domain.model.Repository;
import ru.dalretra.mobile.domain.plugin.PluginBridge;
import ru.dalretra.mobile.domain.plugin.PluginStore;
import ru.dalretra.mobile.domain.service.instrument.InstrumentSyncService;
import ru.dalretra.mobile.infrastructure.network.HostResolver;
import ru.dalretra.mobile.presentation.LocalizedStrings;
import io.reactivex.Scheduler;
import app.screens.PinCodeFragment;

public interface AppComponent {
    /**
     * Returns an injector that gives the smart-budget widget settings fragment a presenter
     * factory; its interactor reads the repository, report preferences, notification preferences
     * and the IO context.
     */
    SmartBudgetWidgetSettingsInjector createSubscriptionScreen(SmartBudgetSettingsModule smartBudgetSettingsModule);

    /**
     * Takes no module: the settings fragment receives only the shared Preferences and
     * ReportPreferences, fetched each time the injector runs.
     */
    SettingsFragmentInjector createStandaloneSubcomponent();

    /**
     * The rate-sync dialog's interactor reads both the domain Repository and the PluginRepository,
     * plus localized strings and the plugin bridge.
     */
    RateSyncDialogInjector createCategoryPicker(RateSyncModule rateSyncModule);

    /**
     * The plugins fragment gets a view-model provider whose interactor the module builds on each
     * request.
     */
    PluginsFragmentInjector createAccountScreen(PluginsModule pluginsModule);

    /**
     * Returns the same single SmsMessageSource instance as getSmsParser; SmsListInjector reads it
     * through SmsSourceProvider.
     */
    SmsMessageSource getSmsRepository();

    /**
     * Returns an injector for the make-transfer presenter, built over the component's unscoped
     * make-transfer interactor provider.
     */
    SyncTaskInjector createTransactionEditor(MakeTransferModule makeTransferModule);

    Preferences getPreferences();

    UsersManager getUsersManager();

    /**
     * The returned injector has two overloads: the activity receives the analytics tracker itself,
     * and the detail fragment receives a presenter provider over the prediction interactor.
     */
    FreeMoneyInjector createReportScreen(PredictionModule2 predictionModule2);

    /**
     * Returns the smart-budget detail fragment's injector; its interactor also reads Preferences
     * and the event bus.
     */
    SmartBudgetDetailInjector createSettingsScreen(SmartBudgetSubcomponent smartBudgetSubcomponent);

    /**
     * Returns the shared domain Repository, the same object screens receive as repository; no
     * getter here exposes the separate PluginRepository.
     */
    Repository getPluginRepository();

    /**
     * Returns an AuthComponent that injects both the sign-in and the password-recovery activities;
     * within one returned component, the auth interactor and its delegate are each made once.
     */
    AuthComponent createBudgetScreen(AuthModule authModule);

    /**
     * Each call returns a new injector; the SMS service it fills gets a processor built over a
     * fixed assembler with auto-scrape disabled, unlike createImportWorker, whose assembler comes
     * from the caller.
     */
    SmsServiceInjector getSmsReader();

    PlanSummaryFragmentInjector createPlanSummaryView(PlanSummaryModule planSummaryModule);

    PlanIntroFragmentInjector createPlanIntroView(PlanIntroModule planIntroModule);

    /**
     * Sets a morning and an evening notifier through setters; both are built new on every call.
     */
    void injectNotificationService(NotificationService notificationService);

    /**
     * Sets the repository, report preferences, notification preferences and Preferences, all
     * single instances shared with the rest of the graph.
     */
    void injectSmartBudgetNotificationService(ru.dalretra.android.infrastructure.smartbudget.SmartBudgetNotificationService smartBudgetNotificationService);

    /**
     * Builds a new pay-off presenter over a new interactor on every call and sets it on the
     * service.
     */
    void injectPayOffNotificationService(ru.dalretra.android.infrastructure.payoff.PayOffNotificationService payOffNotificationService);

    /**
     * The user-deletion interactor reaches the repository, user service and auth service.
     */
    UserDeletionFragmentInjector createUserDeletionScreen(UserDeletionModule userDeletionModule);

    /**
     * The tag picker's injector also sets the analytics tracker on the fragment, fetched at
     * injection time.
     */
    TagPickerFragmentInjector createAccountListScreen(TagPickerSubcomponent tagPickerSubcomponent);

    /**
     * Returns an injector that sets two view-model factories on the plan category fragment, one
     * for details and one for children.
     */
    PlanCategoryDetailFragmentInjector createPlanCategoryView(PlanCategoryModule planCategoryModule);

    RestoreSubscriptionDialogInjector createRestoreSubscriptionView(RestoreSubscriptionModule restoreSubscriptionModule);

    SubscribeActivityInjector createInstrumentScreen(SubscribeModule subscribeModule);

    /**
     * Returns the prediction view's injector; it uses the same prediction interactor provider as
     * createReportScreen.
     */
    PredictionViewInjector createLoginScreen(PredictionSettingsModule predictionSettingsModule);

    InstrumentSyncService getInstrumentService();

    /**
     * Gives the transaction details state a presenter provider whose interactor reads only the
     * repository and the IO context.
     */
    TransactionViewInjector createProfileScreen(TransactionModule transactionModule);

    /**
     * Returns an injector that does nothing; calling it on an adapter sets no field.
     */
    AccountListAdapterInjector getDiagnostics();

    /**
     * Takes the wizard's own module plus one per step; all seven feed view-model factories that
     * reach the wizard activity as a single view-model provider.
     */
    WizardActivityInjector createMainScreen(WizardModule wizardModule, WizardCurrencyModule wizardCurrencyModule, WizardConnectionComponent wizardConnectionComponent, WizardSmsParsingModule wizardSmsParsingModule, SmsWizardSubcomponent smsWizardSubcomponent, WizardSubscriptionModule wizardSubscriptionModule, WizardPollComponent wizardPollComponent);

    /**
     * The family-access presenter's interactor reads the repository and the user service.
     */
    ComponentInjector createOnboardingScreen(FamilyUsersModule familyUsersModule);

    PlanCalendarInjector createDebtScreen(PlanCalendarModule planCalendarModule);

    /**
     * Returns the same instance as getSmsRepository.
     */
    SmsMessageSource getSmsParser();

    MoneyFlowDetailFragmentInjector createTagScreen(MoneyFlowSubcomponent moneyFlowSubcomponent);

    ReportRowEditFragmentInjector createSearchScreen(ReportRowEditModule reportRowEditModule);

    AccountListFragmentInjector createAccountEditor(AccountListSubcomponent accountListSubcomponent);

    /**
     * The assembler passed in is captured by the returned injector and used for every worker it
     * fills.
     */
    EvteNexInjector createImportWorker(EvteNexAssembler evteNexAssembler);

    /**
     * getPluginRegistry and getPluginBridge return the same PluginBridge instance.
     */
    PluginBridge getPluginRegistry();

    NotificationSettingsViewInjector createMerchantScreen(NotificationSettingsModule notificationSettingsModule);

    RemoteConfigManager getRemoteConfigManager();

    AccountBalanceActivityInjector createPickerScreen(AccountBalanceModule accountBalanceModule);

    BalanceSettingsInjector createMoneyScreen(BalanceSettingsModule balanceSettingsModule);

    LinkTransactionViewInjector createPlanListScreen(LinkTransactionModule linkTransactionModule);

    /**
     * Gives the PIN code fragment a provider that builds a new onboarding analytics interactor
     * each time it is called.
     */
    void injectPinCodeFragment(PinCodeFragment pinCodeFragment);

    SubscriptionManager getSubscriptionManager();

    /**
     * Returns the subscription status provider, built over the subscription cache; the
     * subscription service and manager are built over the same instance.
     */
    ru.dalretra.mobile.domain.service.subscription.SubscriptionStatusProvider getCache();

    /**
     * Returns the shared LocalizedStrings that screens receive as their resources.
     */
    LocalizedStrings getPresenterFactory();

    /**
     * Implemented as a no-op: nothing is set on the activity by this call.
     */
    void injectMainActivity(MainActivity mainActivity);

    ReportRowDetailFragmentInjector createCurrencyScreen(ReportRowDetailSubcomponent reportRowDetailSubcomponent);

    PlanUnplannedSummaryFragmentInjector createUnplannedSummaryView(PlanUnplannedSummaryModule planUnplannedSummaryModule);

    ReportViewInjector createGoalScreen(SubscribeLockComponent subscribeLockComponent);

    AccountDetailsViewInjector createExportScreen(AccountDetailsModule accountDetailsModule);

    PluginSyncSettingsFragmentInjector createWidgetScreen(PluginSyncSettingsSubcomponent pluginSyncSettingsSubcomponent);

    /**
     * Returns the "more" fragment's injector; its interactor also reads the billing product type
     * and the data sync service.
     */
    MoreFragmentInjector createCalendarScreen(UserInfoModule userInfoModule);

    InstrumentPickerBottomDialogInjector createInstrumentPickerView(InstrumentPickerModule instrumentPickerModule);

    TransactionSearchInjector createSyncScreen(TransactionSearchComponent transactionSearchComponent);

    /**
     * The timeline fragment receives a presenter already built when inject runs, not a provider.
     */
    LegacyFragmentInjector createNotificationScreen(TimelineModule timelineModule);

    SmsTransactionFinder getSmsFilterRepository();

    /**
     * Returns the shared EventBus that interactors across the screens receive.
     */
    EventBus getAnalyticsTracker();

    /**
     * Returns the Scheduler made once per component; SmsListInjector reads it through
     * SmsServiceProvider, and the wizard's SMS list receives it too.
     */
    Scheduler getHttpService();

    TransactionDetailsInjector createTransferScreen(TransactionDetailsComponent transactionDetailsComponent);

    PluginConnectionSettingsFragmentInjector createLimitScreen(ConnectionSettingsComponent connectionSettingsComponent);

    SmartBudgetViewInjector createForecastScreen(SmartBudgetWidgetComponent smartBudgetWidgetComponent);

    PlanSettingsActivityInjector createFilterScreen(PlanSettingsComponent planSettingsComponent);

    /**
     * Each call returns a new injector that sets Preferences on the location utilities at
     * injection time.
     */
    LocationUtilsInjector getPlayServicesClient();

    /**
     * Second Scheduler binding; SmsListInjector reads it through SmsSettingsProvider.
     */
    Scheduler getOkHttpClient();

    ParentTagPickerDialogInjector createSearchResultScreen(ParentTagPickerComponent parentTagPickerComponent);

    /**
     * Sets the remote config manager itself and hands over providers, not instances, for the SMS
     * service, data sync, users, subscriptions and host resolver.
     */
    void injectApplication(DalreTra dalreTra);

    SendPluginLogViewInjector createBudgetEditor(SendPluginLogModule sendPluginLogModule);

    PlanCategoryEditFragmentInjector createPlanEditView(PlanEditModule planEditModule);

    /**
     * The account-import activity and its view models receive one interactor instance per returned
     * injector.
     */
    PluginAccountImportActivityInjector createReminderScreen(AccountImportComponent accountImportComponent);

    ReportPreferences getReportPreferences();

    ExpiredReminderMarkerListActivityInjector createHistoryScreen(ExpiredReminderMarkerListSubcomponent expiredReminderMarkerListSubcomponent);

    /**
     * Sets the analytics tracker and Preferences directly on the activity.
     */
    void injectSmartBudgetActivity(SmartBudgetActivity smartBudgetActivity);

    HostResolver getHostResolver();

    /**
     * getPluginPresenter and getPluginStore return the same PluginStore instance.
     */
    PluginStore getPluginPresenter();

    PluginStore getPluginStore();

    PluginBridge getPluginBridge();

    reportconfig.NotificationPreferences getNotificationPreferences();

    PlanModeTunerFragmentInjector createAttachmentScreen(PlanModeTunerModule planModeTunerModule);

    /**
     * Returns a listener that builds a new managed object context for each plugin session, and
     * every handler for that session over it.
     */
    PluginEventListener createPluginRunner(ZenPluginModule zenPluginModule);

    SmartBudgetViewInjector2 createTagEditor(SmartBudgetModule smartBudgetModule);

    /**
     * Backed by a provider not wrapped in single, unlike most getters here.
     */
    PlatformFeature getFeatureGate();
}
