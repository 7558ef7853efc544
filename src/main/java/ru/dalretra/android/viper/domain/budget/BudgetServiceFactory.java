package ru.dalretra.android.viper.domain.budget;

import dc.a_2;

import ru.dalretra.mobile.data.preferences.ReportPreferences;

/**
 * Provider that builds a new BudgetService on every get(), pulling ReportPreferences from the
 * wrapped provider each time.
 */
public final class BudgetServiceFactory implements a_2 {
    private final a_2 provider;

    public BudgetServiceFactory(a_2 presenterProvider) {
        this.provider = presenterProvider;
    }

    @Override
    public BudgetService get() {
        // The cast assumes the wrapped provider yields ReportPreferences; any other type fails
        // here with ClassCastException.
        return newInstance((ReportPreferences) this.provider.get());
    }

    public static BudgetServiceFactory create(a_2 presenterProvider) {
        return new BudgetServiceFactory(presenterProvider);
    }

    public static BudgetService newInstance(ReportPreferences reportPreferences) {
        return new BudgetService(reportPreferences);
    }
}
