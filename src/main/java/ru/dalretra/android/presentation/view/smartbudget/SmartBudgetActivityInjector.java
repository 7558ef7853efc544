/*
 * Static setters for SmartBudgetActivity: injectDependency puts an AnalyticsTracker into the
 * analytics field and injectPreferences puts Preferences into preferences, each independent of the
 * other.
 */
package ru.dalretra.android.presentation.view.smartbudget;

import plugins.AnalyticsTracker;

import ru.dalretra.mobile.data.Preferences;

public abstract class SmartBudgetActivityInjector {
    public static void injectDependency(SmartBudgetActivity instance, AnalyticsTracker dependencyProvider) {
        instance.analytics = dependencyProvider;
    }

    public static void injectPreferences(SmartBudgetActivity instance, Preferences dependencyProvider) {
        instance.preferences = dependencyProvider;
    }
}
