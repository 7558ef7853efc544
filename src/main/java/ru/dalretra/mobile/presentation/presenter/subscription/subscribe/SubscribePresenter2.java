/*
 * Declares three subscription events: start, restore, and subscribing to a plan, reported together
 * with a source string.
 */
package ru.dalretra.mobile.presentation.presenter.subscription.subscribe;

import ru.dalretra.mobile.domain.service.subscription.SubscriptionService;

public interface SubscribePresenter2 {
    void onStart();

    void onRestore();

    void onPlanSubscribed(SubscriptionService.SubscriptionPlan plan, String source);
}
