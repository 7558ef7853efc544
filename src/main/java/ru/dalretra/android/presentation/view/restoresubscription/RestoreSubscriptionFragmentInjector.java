/*
 * Static setter that assigns a PresenterProvider directly to a RestoreSubscriptionDialogFragment's
 * viewModelProvider field; it keeps no state of its own.
 */
package ru.dalretra.android.presentation.view.restoresubscription;

import inject.PresenterProvider;

public abstract class RestoreSubscriptionFragmentInjector {
    public static void injectDependency(RestoreSubscriptionDialogFragment instance, PresenterProvider dependencyProvider) {
        instance.viewModelProvider = dependencyProvider;
    }
}
