/*
 * Declares two navigation actions: closing the screen and opening the plans.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe;

public interface SubscribeNavigator {
    void closeScreen();

    void openPlans();
}
