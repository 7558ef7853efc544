/*
 * Dagger-style provider that builds a new BudgetService from the ReportPreferences supplied by the
 * wrapped provider each time get is called. The static create and newInstance methods expose the
 * same two steps.
 */
package ru.dalretra.android.viper.domain.budget;

import javax.inject.Provider;

import ru.dalretra.mobile.data.preferences.ReportPreferences;

public final class BudgetServiceFactory implements Provider {
    private final Provider provider;

    public BudgetServiceFactory(Provider presenterProvider) {
        this.provider = presenterProvider;
    }

    @Override
    public BudgetService get() {
        return newInstance((ReportPreferences) this.provider.get());
    }

    public static BudgetServiceFactory create(Provider presenterProvider) {
        return new BudgetServiceFactory(presenterProvider);
    }

    public static BudgetService newInstance(ReportPreferences reportPreferences) {
        return new BudgetService(reportPreferences);
    }
}
