/*
 * Static setter that writes a PresenterProvider into a TransactionSearchFragment's
 * presenterProvider field and holds no state.
 */
package ru.dalretra.android.presentation.view.search;

import inject.PresenterProvider;

public abstract class TransactionSearchFragmentInjector {
    public static void injectDependency(TransactionSearchFragment instance, PresenterProvider dependencyProvider) {
        instance.presenterProvider = dependencyProvider;
    }
}
