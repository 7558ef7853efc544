/*
 * Static setter that writes a PresenterProvider into SmartBudgetWidgetSettingsFragment's
 * presenterProvider field; it keeps no state of its own.
 */
package ru.dalretra.android.presentation.view.smartbudget;

import inject.PresenterProvider;

public abstract class SmartBudgetWidgetSettingsFragmentInjector {
    public static void injectDependency(SmartBudgetWidgetSettingsFragment instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
