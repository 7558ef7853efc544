/*
 * Static setter writing a PresenterProvider into ReportRowDetailFragment's presenterProvider
 * field, with no checks or stored state.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail;

import inject.PresenterProvider;

public abstract class ReportRowDetailFragmentInjector {
    public static void injectDependency(ReportRowDetailFragment instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
