/*
 * Static setter writing a PresenterProvider into SmartBudgetDetailFragment's presenterProvider
 * field, with no checks or stored state.
 */
package ru.dalretra.android.presentation.view.smartbudget;

import inject.PresenterProvider;

public abstract class SmartBudgetDetailFragmentInjector {
    public static void injectDependency(SmartBudgetDetailFragment instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
