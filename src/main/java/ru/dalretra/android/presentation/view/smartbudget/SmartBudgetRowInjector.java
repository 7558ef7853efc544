/*
 * Static setter assigning a PresenterProvider to the presenterProvider field of a SmartBudgetView2
 * instance.
 */
package ru.dalretra.android.presentation.view.smartbudget;

import inject.PresenterProvider;

public abstract class SmartBudgetRowInjector {
    public static void injectDependency(SmartBudgetView2 instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
