/*
 * Static setters that write an analytics tracker and a presenter provider straight into a
 * transaction details fragment's fields, one field per call.
 */
package ru.dalretra.android.presentation.view.transaction;

import inject.PresenterProvider;
import plugins.AnalyticsTracker;

public abstract class TransactionDetailsFragmentInjector {
    public static void injectAnalytics(TransactionDetailsFragment fragment, AnalyticsTracker f) {
        fragment.analytics = f;
    }

    public static void injectPresenterProvider(TransactionDetailsFragment fragment, PresenterProvider d) {
        fragment.presenterProvider = d;
    }
}
