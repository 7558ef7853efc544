/*
 * Declares a single start event for the subscription lock screen.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribelock;

public interface SubscribeLockActions {
    void onStart();
}
