/*
 * Static setters, used by the factory's get() right after construction, that each assign one value
 * directly to a field of a WizardSetupInteractor with no checks. Method names do not always match
 * the target field, so the field each one writes is noted where they differ.
 */
package ru.dalretra.android.domain.interactor.wizardsetup;

import javax.inject.Provider;

import permissions.PermissionsManager;

import kotlin.coroutines.CoroutineContext;

import plugins.AnalyticsTracker;

import ru.dalretra.android.domain.sms.SmsMessageSource;
import ru.dalretra.android.viper.domain.budget.BudgetService;
import ru.dalretra.mobile.data.preferences.ReportPreferences;
import ru.dalretra.mobile.data.preferences.UserPreferences;

import io.reactivex.Scheduler;

public abstract class WizardSetupInteractorInjector {
    /**
     * The AnalyticsTracker is written to the analytics field.
     */
    public static void injectAccountProvider(WizardSetupInteractor presenter, AnalyticsTracker accountProvider) {
        presenter.analytics = accountProvider;
    }

    /**
     * The CoroutineContext becomes backgroundDispatcher.
     */
    public static void injectCoroutineContext(WizardSetupInteractor presenter, CoroutineContext backgroundDispatcher) {
        presenter.backgroundDispatcher = backgroundDispatcher;
    }

    public static void injectBudgetService(WizardSetupInteractor presenter, BudgetService budgetService) {
        presenter.budgetService = budgetService;
    }

    public static void injectSmsService(WizardSetupInteractor presenter, SmsMessageSource smsService) {
        presenter.smsSource = smsService;
    }

    /**
     * The PermissionsManager is written to permissionsManager.
     */
    public static void injectInstrumentProvider(WizardSetupInteractor presenter, PermissionsManager instrumentProvider) {
        presenter.permissionsManager = instrumentProvider;
    }

    public static void injectReportPreferences(WizardSetupInteractor presenter, ReportPreferences reportPreferences) {
        presenter.reportPreferences = reportPreferences;
    }

    /**
     * Stores the Provider itself, not a value taken from it, into smsListInteractorProvider.
     */
    public static void injectContext(WizardSetupInteractor presenter, Provider context) {
        presenter.smsListInteractorProvider = context;
    }

    /**
     * The Scheduler lands in the budgetStore field.
     */
    public static void injectDataProvider(WizardSetupInteractor presenter, Scheduler dataProvider) {
        presenter.budgetStore = dataProvider;
    }

    public static void injectUserPreferences(WizardSetupInteractor presenter, UserPreferences userPreferences) {
        presenter.userPreferences = userPreferences;
    }
}
