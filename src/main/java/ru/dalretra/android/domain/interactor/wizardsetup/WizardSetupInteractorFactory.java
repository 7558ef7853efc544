/*
 * Builds fully wired WizardSetupInteractor instances from nine providers that are held from
 * construction on. Each get() creates a bare interactor, then hands it one value per provider
 * through WizardSetupInteractorInjector, which writes the values straight into its fields. Eight
 * providers are called on every get(), so each interactor receives whatever those providers return
 * at that moment. The raw contextProvider is instead wrapped and passed uncalled, leaving the
 * interactor to fetch from it later.
 */
package ru.dalretra.android.domain.interactor.wizardsetup;

import inject.PresenterProvider;

import permissions.PermissionsManager;

import dagger.internal.DoubleCheck;

import kotlin.coroutines.CoroutineContext;

import plugins.AnalyticsTracker;

import ru.dalretra.android.domain.sms.SmsMessageSource;
import ru.dalretra.android.viper.domain.budget.BudgetService;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;

import io.reactivex.Scheduler;

public final class WizardSetupInteractorFactory implements PresenterProvider<WizardSetupInteractor> {
    /**
     * Raw-typed, unlike the others, and never called here; get() wraps it in DoubleCheck so the
     * interactor can pull its value lazily.
     */
    private final PresenterProvider contextProvider;
    private final PresenterProvider<BudgetService> budgetServiceProvider;
    private final PresenterProvider<Scheduler> dataProvider;
    private final PresenterProvider<AnalyticsTracker> accountProvider;
    private final PresenterProvider<PermissionsManager> instrumentProvider;
    private final PresenterProvider<CoroutineContext> coroutineContextProvider;
    private final PresenterProvider<SmsMessageSource> smsServiceProvider;
    private final PresenterProvider<ReportPreferences> reportPreferencesProvider;
    private final PresenterProvider<UserPreferences> userPreferencesProvider;

    /**
     * Only stores the providers; none is called or null-checked until get(), so a null provider
     * surfaces as an exception there.
     */
    public WizardSetupInteractorFactory(
            PresenterProvider contextProvider,
            PresenterProvider<BudgetService> budgetServiceProvider,
            PresenterProvider<Scheduler> dataProvider,
            PresenterProvider<AnalyticsTracker> accountProvider,
            PresenterProvider<PermissionsManager> instrumentProvider,
            PresenterProvider<CoroutineContext> coroutineContextProvider,
            PresenterProvider<SmsMessageSource> smsServiceProvider,
            PresenterProvider<ReportPreferences> reportPreferencesProvider,
            PresenterProvider<UserPreferences> userPreferencesProvider
    ) {
        this.contextProvider = contextProvider;
        this.budgetServiceProvider = budgetServiceProvider;
        this.dataProvider = dataProvider;
        this.accountProvider = accountProvider;
        this.instrumentProvider = instrumentProvider;
        this.coroutineContextProvider = coroutineContextProvider;
        this.smsServiceProvider = smsServiceProvider;
        this.reportPreferencesProvider = reportPreferencesProvider;
        this.userPreferencesProvider = userPreferencesProvider;
    }

    /**
     * Static shorthand for the constructor, taking the same arguments in the same order.
     */
    public static WizardSetupInteractorFactory create(
            PresenterProvider contextProvider,
            PresenterProvider<BudgetService> budgetServiceProvider,
            PresenterProvider<Scheduler> dataProvider,
            PresenterProvider<AnalyticsTracker> accountProvider,
            PresenterProvider<PermissionsManager> instrumentProvider,
            PresenterProvider<CoroutineContext> coroutineContextProvider,
            PresenterProvider<SmsMessageSource> smsServiceProvider,
            PresenterProvider<ReportPreferences> reportPreferencesProvider,
            PresenterProvider<UserPreferences> userPreferencesProvider
    ) {
        return new WizardSetupInteractorFactory(
                contextProvider,
                budgetServiceProvider,
                dataProvider,
                accountProvider,
                instrumentProvider,
                coroutineContextProvider,
                smsServiceProvider,
                reportPreferencesProvider,
                userPreferencesProvider
        );
    }

    /**
     * Returns an interactor with no fields set; it is usable only after the inject calls in get()
     * have run on it.
     */
    public static WizardSetupInteractor createInteractor() {
        return new WizardSetupInteractor();
    }

    @Override
    public WizardSetupInteractor get() {
        WizardSetupInteractor instance = createInteractor();
        // DoubleCheck.provider returns a wrapper that calls contextProvider at most once and
        // caches the result, so the interactor reads the same value on each use.
        WizardSetupInteractorInjector.injectContext(instance, DoubleCheck.provider(contextProvider));
        // The remaining providers are called right away, one get() each, so a failing provider
        // aborts before the instance is returned; each inject call writes a different field, so
        // their order does not change the result.
        WizardSetupInteractorInjector.injectBudgetService(instance, budgetServiceProvider.get());
        WizardSetupInteractorInjector.injectDataProvider(instance, dataProvider.get());
        WizardSetupInteractorInjector.injectAccountProvider(instance, accountProvider.get());
        WizardSetupInteractorInjector.injectInstrumentProvider(instance, instrumentProvider.get());
        WizardSetupInteractorInjector.injectCoroutineContext(instance, coroutineContextProvider.get());
        WizardSetupInteractorInjector.injectSmsService(instance, smsServiceProvider.get());
        WizardSetupInteractorInjector.injectReportPreferences(instance, reportPreferencesProvider.get());
        WizardSetupInteractorInjector.injectUserPreferences(instance, userPreferencesProvider.get());
        return instance;
    }
}
