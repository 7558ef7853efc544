/*
 * Static setter that writes a presenter provider straight into a transaction details state
 * object's field.
 */
package ru.dalretra.android.presentation.view.transaction;

import inject.PresenterProvider;

public abstract class TransactionDetailsStateInjector {
    public static void injectPresenterProvider(TransactionDetailsFragmentState state, PresenterProvider d) {
        state.presenterProvider = d;
    }
}
