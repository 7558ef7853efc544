/*
 * Static setter writing a PresenterProvider into ReportRowEditFragment's presenterProvider field,
 * with no checks or stored state.
 */
package ru.dalretra.android.presentation.view.smartbudget.rowdetail;

import inject.PresenterProvider;

public abstract class ReportRowEditFragmentInjector {
    public static void injectDependency(ReportRowEditFragment instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
