/*
 * Fills two separate MoneyFlowDetailFragment fields, presenterProvider and reportPreferences, with
 * one setter each. Neither setter touches the other field, so both setters must be called for the
 * fragment to hold both values.
 */
package ru.dalretra.android.presentation.view.moneyflow;

import javax.inject.Provider;

import ru.dalretra.mobile.data.preferences.ReportPreferences;

public abstract class MoneyFlowDetailFragmentInjector {

    public static void setViewModelFactory(MoneyFlowDetailFragment fragment, inject.PresenterProvider presenterProvider) {
        fragment.presenterProvider = presenterProvider;
    }

    public static void setReportPreferences(MoneyFlowDetailFragment fragment, ReportPreferences reportPreferences) {
        fragment.reportPreferences = reportPreferences;
    }
}
