/*
 * Static setter assigning a PresenterProvider to the presenterProvider field of a SmartBudgetView
 * instance.
 */
package ru.dalretra.android.presentation.view.smartbudget;

import inject.PresenterProvider;

public abstract class SmartBudgetFieldInjector {
    public static void injectDependency(SmartBudgetView instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
